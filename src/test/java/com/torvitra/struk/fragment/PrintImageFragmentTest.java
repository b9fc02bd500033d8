/*
 * Drives the image tab hosted in MainActivity: choosing an image through the system picker,
 * cropping it with CropImageActivity, sending the cropped Uri to PreviewImage, clearing it, and
 * reading its text into the clipboard. Permission requests go through TedPermissionActivity.
 * Camera and storage are granted before each test so that activity answers without a prompt, and
 * the library's static context is cleared afterwards. The helpers pick and answerPermissions
 * replay each started activity by hand, because Robolectric records started activities instead of
 * running them.
 */
package com.torvitra.struk.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.gun0912.tedpermission.TedPermissionActivity;
import com.gun0912.tedpermission.provider.TedPermissionProvider;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageActivity;
import com.torvitra.struk.MainActivity;
import com.torvitra.struk.R;
import com.torvitra.struk.hosts.FragmentHost;
import com.torvitra.struk.hosts.MainScreen;
import com.torvitra.struk.hosts.Ocr;
import com.torvitra.struk.preview.PreviewImage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** GAMBAR tab: pick an image, crop it, print it through PreviewImage, or read its text to the clipboard. */
@RunWith(RobolectricTestRunner.class)
public class PrintImageFragmentTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void grant() {
        // With these granted up front, answerPermissions only has to start the asking activity for
        // the grant to come back.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void forgetContext() {
        // the library's static would outlive this test's Application and misdirect later tests
        TedPermissionProvider.context = null;
    }

    @Test
    public void aPickedImageIsCroppedAndPrinted() throws Exception {
        ActivityController<MainActivity> host = FragmentHost.hostIn(PrintImageFragment.class);
        View page = MainScreen.shown(host.get()).requireView();
        // Ocr.png supplies an image Uri showing the given text; once it is picked, the upload
        // panel hides and the clear button appears.
        pick(host.get(), page, Ocr.png(app, "TOKEN 1234 5678"));
        assertEquals(View.GONE, page.findViewById(R.id.ll_print_image_upload_image).getVisibility());
        assertEquals(View.VISIBLE, page.findViewById(R.id.clearImage).getVisibility());

        page.findViewById(R.id.iv_print_image_image).performClick();
        answerPermissions();
        ShadowActivity.IntentForResult crop = shadowOf(host.get()).getNextStartedActivityForResult();
        assertEquals(CropImageActivity.class.getName(), crop.intent.getComponent().getClassName());
        // The cropper is built from the very intent the fragment started, so it gets the source
        // image and options the fragment set.
        CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, crop.intent).setup().get();
        // Clicking this menu item finishes the cropper with a result, whose Uri is kept to compare
        // with the PreviewImage extra.
        shadowOf(cropper).clickMenuItem(1);
        Uri cropped = CropImage.getActivityResult(shadowOf(cropper).getResultIntent()).getUri();
        // The cropper's own result code and intent are handed back to the host, as on a real
        // return from the crop screen.
        shadowOf(host.get()).receiveResult(crop.intent, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        FragmentHost.idle();
        assertEquals("Cropping berhasil", ShadowToast.getTextOfLatestToast());

        page.findViewById(R.id.print).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(PreviewImage.class.getName(), started.getComponent().getClassName());
        // PreviewImage gets the cropped file's Uri as a string, not the originally picked image.
        assertEquals(cropped.toString(), started.getStringExtra("sendResult"));
    }

    @Test
    public void theImageTextIsCopiedToTheClipboardInReadingOrder() throws Exception {
        ActivityController<MainActivity> host = FragmentHost.hostIn(PrintImageFragment.class);
        host.windowFocusChanged(true);
        View page = MainScreen.shown(host.get()).requireView();
        // Tesseract gives the left column's block first; the app puts the higher right one first
        pick(host.get(), page, Ocr.columns(app, new String[]{"TOKEN 1234", "BAYAR 5678", "LUNAS 2468", "METER 1357"},
                new String[]{"NOMOR 4321", "HARGA 8765", "TARIF 8642", "KWH 7531"}));

        page.findViewById(R.id.ll_get_text).performClick();
        // Ocr.awaitDialog waits for the dialog that shows the read text; its positive button puts
        // that text on the clipboard.
        MaterialDialog result = (MaterialDialog) Ocr.awaitDialog();
        result.getActionButton(DialogAction.POSITIVE).performClick();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        // Each block keeps its own line order, and the blocks are joined with one newline and no
        // trailing newline.
        assertEquals("NOMOR 4321\nHARGA 8765\nTARIF 8642\nKWH 7531\nTOKEN 1234\nBAYAR 5678\nLUNAS 2468\nMETER 1357",
                clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void printingWithoutAnImageAsksForOne() {
        View page = FragmentHost.host(PrintImageFragment.class).requireView();
        page.findViewById(R.id.print).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals("Pilih GAMBAR terlebih dahulu", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void aClearedImageIsNotPrinted() throws Exception {
        ActivityController<MainActivity> host = FragmentHost.hostIn(PrintImageFragment.class);
        View page = MainScreen.shown(host.get()).requireView();
        pick(host.get(), page, Ocr.png(app, "TOKEN 1234 5678"));
        page.findViewById(R.id.clearImage).performClick();
        // Forgetting earlier starts means the null check below sees only what the print click
        // starts.
        shadowOf(app).clearNextStartedActivities();

        page.findViewById(R.id.print).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        // After clearing, print behaves as if no image had ever been picked.
        assertEquals("Pilih GAMBAR terlebih dahulu", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /** PermissionUtils asks through TedPermissionActivity, which answers at once when all are granted. */
    private static void answerPermissions() {
        // The permission request is read from the Application's record of started activities, not
        // the host activity's.
        Intent ask = shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(TedPermissionActivity.class.getName(), ask.getComponent().getClassName());
        // Setting up TedPermissionActivity runs its check; idling afterwards lets the fragment's
        // callback for the granted permissions run.
        Robolectric.buildActivity(TedPermissionActivity.class, ask).setup();
        FragmentHost.idle();
    }

    /** Taps "Pilih Gambar" and answers the system picker with this image. */
    private static void pick(Activity host, View page, Uri image) {
        page.findViewById(R.id.ll_print_image_upload_image).performClick();
        answerPermissions();
        // The fragment starts a chooser, and the actual picker intent rides inside it as
        // EXTRA_INTENT.
        ShadowActivity.IntentForResult chooser = shadowOf(host).getNextStartedActivityForResult();
        Intent picker = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        assertEquals("image/*", picker.getType());
        // The result is delivered for the chooser intent, since that is the one started for
        // result.
        shadowOf(host).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(image));
        FragmentHost.idle();
        // isShown is true only when the view and every ancestor are visible, so this confirms the
        // text-reading button appears once an image is loaded.
        assertTrue(page.findViewById(R.id.ll_get_text).isShown());
    }
}
