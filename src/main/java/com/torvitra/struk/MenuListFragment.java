/*
 * Inflates a menu layout whose NavigationView opens About, SettingActivity or Purchase for the
 * same three item ids that MainActivity's drawer handles.
 */
package com.torvitra.struk;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.google.android.material.navigation.NavigationView;

public class MenuListFragment extends Fragment {

	private Context CONTEXT;
	public MenuListFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_menu, container, false);
		// The hosting activity is captured when the view is created and is used as the context for
		// every Intent below.
		CONTEXT = getActivity();
		NavigationView vNavigation = view.findViewById(R.id.vNavigation);
		vNavigation.setNavigationItemSelectedListener(
				menuItem -> {
					int id = menuItem.getItemId();
					if(id == R.id.menu_about){
						Intent startNewActivityOpen = new Intent(CONTEXT, About.class);
						startActivity(startNewActivityOpen);
					}
					if(id == R.id.menu_settings){
						Intent setting = new Intent(CONTEXT, SettingActivity.class);
						startActivity(setting);
					}
					if(id == R.id.menu_pro){
						Intent purchase = new Intent(CONTEXT, Purchase.class);
						startActivity(purchase);
					}
					// Returning false leaves the tapped item unselected, and no drawer is closed
					// here.
					return false;
				});

		return view;
	}




}
