package com.torvitra.struk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;

import androidx.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {

    @Test
    public void proScreenShowsBillingUnavailableAndChangesNoProFlag() {
        shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable("com.android.vending.billing.InAppBillingService.BIND");
        Purchase purchase = Robolectric.buildActivity(Purchase.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("In-app billing service is unavailable, please upgrade Android Market/Play to version >= 3.9.16",
                ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, purchase.findViewById(R.id.folding_pro).getVisibility());

        purchase.findViewById(R.id.purchasePro).performClick();
        assertEquals("Billing not initialized.", ShadowToast.getTextOfLatestToast());

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(purchase);
        assertFalse(prefs.contains("strukPro"));
        assertFalse(prefs.contains("cetakPro"));
    }
}
