package com.ralvavan.afdptemplatenextgen.detail;

import android.app.Activity;
import android.app.Dialog;
import android.os.Environment;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.ralvavan.afdptemplatenextgen.AppStart;
import com.ralvavan.afdptemplatenextgen.TestNextGenApplication;
import com.ralvavan.dp.reader.ReaderActivity;
import com.ralvavan.dp.reader.ReaderPrivateActivity;
import com.ralvavan.dp.reader.ReaderScreen;
import com.ralvavan.dp.reader.sdk.SampleReader;
import com.ralvavan.storekit.view.cellview.StoreKitCellView;

import es.rba.historianationalgeographic.android.R;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

/**
 * Test support for the screens of an issue as a user reaches them from the home: a voucher code
 * redeemed from the drawer, an issue's detail opened from the store, its buttons.
 */
public final class IssueScreens {

    private IssueScreens() {
    }

    /** Opens the home's drawer and taps its entry (by its key in drawer_array) on its shown row. */
    public static void drawer(Activity home, String key) {
        DrawerLayout layout = home.findViewById(R.id.app_drawer_layout);
        layout.openDrawer(Gravity.START, false);
        AppStart.await(() -> home.findViewById(R.id.left_drawer).isShown());
        ListView drawer = ReaderScreen.find(home.getWindow().getDecorView(), ListView.class);
        for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
            if (key.equals(drawer.getAdapter().getItem(i))) {
                View row = drawer.getChildAt(i - drawer.getFirstVisiblePosition());
                if (row == null || !row.isShown()) {
                    throw new AssertionError("drawer entry " + key + " not shown");
                }
                drawer.performItemClick(row, i, i);
                return;
            }
        }
        throw new AssertionError("no drawer entry " + key);
    }

    /**
     * Redeems the code from the drawer's Redeem dialog, once the home's store has its answers in
     * (an answer given before the code would otherwise be kept over the one after it), and waits
     * for the dialog to close.
     */
    public static void redeem(Activity home, String code) {
        ViewGroup store = home.findViewById(R.id.store_element_recycler_view);
        AppStart.await(() -> store.getChildCount() > 0);
        TestNextGenApplication.finishRequests();
        Dialog dialog = redeemDialog(home);
        ((EditText) dialog.findViewById(R.id.redeemCodeEditText)).setText(code);
        dialog.findViewById(R.id.redeemValidateTextView).performClick();
        AppStart.await(() -> !dialog.isShowing());
    }

    /**
     * Taps the drawer's Redeem and returns the dialog it shows (over any the home shows at start,
     * and not one shown for an earlier code).
     */
    public static Dialog redeemDialog(Activity home) {
        Dialog earlier = ShadowDialog.getLatestDialog();
        drawer(home, "Redeem");
        AppStart.await(() -> ShadowDialog.getLatestDialog() != earlier
                && ShadowDialog.getLatestDialog().findViewById(R.id.redeemCodeEditText) != null);
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Taps the issue on the home's store tab and returns its detail screen, shown as the window
     * manager shows it (Robolectric leaves an activity's window app-invisible, and the detail's
     * buttons open nothing from a window that is not visible).
     */
    public static Activity detail(Activity home, String issueName) {
        View store = home.findViewById(R.id.store_element_recycler_view);
        AppStart.await(() -> storeCell(store, issueName) != null);
        storeCell(store, issueName).performClick();
        Activity detail = AppStart.next(home);
        ReflectionHelpers.callInstanceMethod(detail.getWindow().getDecorView().getViewRootImpl(), "dispatchAppVisibility",
                ReflectionHelpers.ClassParameter.from(boolean.class, true));
        AppStart.await(() -> detail.findViewById(R.id.sk_issue_button_prim) != null);
        return detail;
    }

    /**
     * The shown store cell (the view a tap opens an item from) that shows the text, or null: a
     * spotlight card may show the same name, laid out before or after the list's cell.
     */
    public static StoreKitCellView<?> storeCell(View view, String text) {
        if (view instanceof StoreKitCellView && view.isShown() && AppStart.textView(view, text) != null) {
            return (StoreKitCellView<?>) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                StoreKitCellView<?> found = storeCell(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Redeems the code for the issue of that name and taps Download on its detail.
     *
     * @return the detail
     */
    private static Activity download(Activity home, String code, String issueName) {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        redeem(home, code);
        Activity detail = detail(home, issueName);
        // The detail shows the issue redeemed once the kiosk has kept its new rights.
        AppStart.await(() -> buttons(detail).contains("Issue detail download text"));
        tap(detail, "Issue detail download text");
        return detail;
    }

    /**
     * Redeems the code for the sample issue, downloads it from its detail, taps Read and returns
     * the reader it opens, once the issue is shown.
     */
    public static ReaderActivity read(Activity home, String code) {
        return read(home, code, "Sample issue: the Roman roads");
    }

    /** The same for the issue of that name. */
    public static ReaderActivity read(Activity home, String code, String issueName) {
        Activity detail = download(home, code, issueName);
        // Once downloaded, the detail opens the reader itself, and its button reads Read.
        SampleReader.nextReader(detail);
        AppStart.await(() -> buttons(detail).get(0).equals("Issue detail read text"));
        tap(detail, "Issue detail read text");
        ReaderActivity reader = Robolectric.buildActivity(ReaderPrivateActivity.class, SampleReader.nextReader(detail)).setup().get();
        AppStart.await(() -> reader.getReaderView() != null);
        SampleReader.settle(reader);
        return reader;
    }

    /**
     * Redeems the code for the sample issue, downloads it from its detail and reads it in the
     * reader the detail opens once it is downloaded; the user then closes the reader and the detail.
     */
    public static void readAndClose(Activity home, String code) {
        Activity detail = download(home, code, "Sample issue: the Roman roads");
        ActivityController<ReaderPrivateActivity> reader =
                Robolectric.buildActivity(ReaderPrivateActivity.class, SampleReader.nextReader(detail)).setup();
        AppStart.await(() -> reader.get().getReaderView() != null);
        reader.pause().stop().destroy();
        detail.finish();
    }

    /** The labels of the detail's shown buttons, the primary first. */
    public static List<String> buttons(Activity detail) {
        return AppStart.texts(detail.findViewById(R.id.sk_issue_button_container_top));
    }

    /** Taps the detail's shown button that has the label. */
    public static void tap(Activity detail, String label) {
        View button = AppStart.textView(detail.findViewById(R.id.sk_issue_button_container_top), label);
        if (button == null) {
            throw new AssertionError("no button " + label + " in " + buttons(detail));
        }
        ((View) button.getParent()).performClick();
    }
}
