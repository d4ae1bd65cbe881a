/*
 * Drives the dialog helpers of two packages, each with confirm, input, list and colour dialogs,
 * together with list, comparator, view, animation and bitmap helpers, inside a Robolectric
 * SmallProgramActivity. One listener object implements every callback interface of both dialog
 * classes and appends a token to a shared StringBuilder, so each dialog test checks the whole
 * callback sequence against one expected string. The click and tapRow helpers idle the main looper
 * after each interaction, so dismissals and callbacks posted there have run before the assertions.
 * JUnit makes a new instance for each test, so the log starts empty every time.
 */
package com.belnevia.dbutils;

import static org.junit.Assert.*;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.belnevia.applicationmanager.SampleApps;
import com.belnevia.applicationmanager.dialog.MdcDialog;
import com.belnevia.applicationmanager.dialog.TipAlertDialog;
import com.belnevia.applicationmanager.ui.SmallProgramActivity;
import com.belnevia.applicationmanager.utils.OtherUtils;
import com.belnevia.dbutils.data.ConstantValues;
import com.belnevia.dbutils.data.ListUtils;
import com.belnevia.dbutils.qrcode.QRCodeDialog;
import com.belnevia.dbutils.utils.sort.ComparatorByLastModified;
import com.belnevia.uitools.utils.AnimationUtils;
import com.belnevia.uitools.utils.BitmapUtils;
import com.belnevia.uitools.utils.ViewUtils;
import com.google.android.material.textfield.TextInputLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.*;

@RunWith(RobolectricTestRunner.class)
public class LibraryCallsTest {
    private Activity a;
    /**
     * Holds the callback tokens in call order; the tests compare it as one string, so the spacing
     * in each token matters.
     */
    private final StringBuilder log = new StringBuilder();
    private final L l = new L();

    /** Logs each dialog callback. */
    private class L implements D.OnConfirmDialogButtonListener, D.OnInputDialogButtonListener, D.OnInputDialog2ButtonListener, D.OnListDialogItemListener, D.OnColorChooseListener,
            MdcDialog.OnConfirmDialogButtonListener, MdcDialog.OnInputDialogButtonListener, MdcDialog.OnListDialogItemListener, MdcDialog.OnColorChooseListener {
        /**
         * Both dialog classes declare the same callback signatures, so each method here serves
         * both; the first test shows the positive button reaching confirm and the neutral button
         * reaching cancel.
         */
        public void confirm() { log.append("ok "); }
        public void cancel() { log.append("no "); }
        public void confirm(AlertDialog d, String v) { log.append(v + ' '); }
        public void confirm(AlertDialog d, String v, String w) { log.append(v + '+' + w + ' '); }
        /**
         * Position and value are written with no separator, giving tokens such as 1y.
         */
        public void clickItem(int p, String v) { log.append(p).append(v); }
        public void dismiss() { log.append(" gone "); }
        /**
         * Records whether the parsed colour equals red and then the raw string, so #FF0000 logs as
         * true#FF0000.
         */
        public void confirm(AlertDialog d, int c, String s) { log.append(c == Color.RED).append(s); }
        /**
         * Receives a colour string that could not be parsed, such as nope.
         */
        public void parseError(AlertDialog d, String s) { log.append('!' + s + ' '); }
    }

    /** The library's MdcDialog. */
    private static class D extends com.belnevia.dbutils.dialog.MdcDialog { }

    /**
     * A full setup() takes the activity through create, start and resume, so dialogs can attach a
     * window to it.
     */
    @Before public void setUp() { a = Robolectric.buildActivity(SmallProgramActivity.class).setup().get(); }

    /**
     * Idling afterwards runs any work the click posted, such as dismissing the dialog, before the
     * caller asserts.
     */
    private static void click(AlertDialog d, int which) { d.getButton(which).performClick(); ShadowLooper.idleMainLooper(); }

    /**
     * The first idle lets the RecyclerView lay out its rows, because
     * findViewHolderForAdapterPosition returns null for a position that has not been laid out.
     */
    private static void tapRow(AlertDialog d, int pos) {
        ShadowLooper.idleMainLooper();
        ((RecyclerView) d.findViewById(R.id.recyclerView)).findViewHolderForAdapterPosition(pos).itemView.performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test public void confirmDialogsCallConfirmOrCancelAndClose() {
        AlertDialog[] ds = {D.showConfirmDialog(a, "t", "m", l), D.showConfirmDialog(a, "t", "m", l),
                MdcDialog.showConfirmDialog(a, "t", "m", l), MdcDialog.showConfirmDialog(a, "t", "m", l), OtherUtils.showDialog(a, "msg")};
        assertEquals("msg", text(ds[4], android.R.id.message));
        // Indices 0 and 2 press positive and log ok, 1 and 3 press neutral and log no, and the
        // fifth, a plain message dialog given no listener, closes without logging, hence four
        // tokens.
        for (int i = 0; i < 5; i++) {
            click(ds[i], i % 2 == 0 ? AlertDialog.BUTTON_POSITIVE : AlertDialog.BUTTON_NEUTRAL);
            assertFalse(ds[i].isShowing());
        }
        assertEquals("ok no ok no ", log.toString());
    }

    @Test public void inputDialogsHandTextAndStayOpenOnConfirm() {
        AlertDialog[] ds = {D.showInputDialog(a, "t", "def", "h", l), D.showInputDialog2(a, "t", "a", "b", "h", "h", l), MdcDialog.showInputDialog(a, "t", "", "h", l)};
        ViewUtils.setTextInputLayoutText(ds[1].findViewById(R.id.til2), "c");
        ViewUtils.setTextInputLayoutText(ds[2].findViewById(R.id.til1), "typed");
        for (AlertDialog d : ds) {
            click(d, AlertDialog.BUTTON_POSITIVE);
            assertTrue(d.isShowing());
        }
        click(ds[0], AlertDialog.BUTTON_NEUTRAL);
        assertFalse(ds[0].isShowing());
        // Confirming leaves each dialog open; def comes from the prefilled default, a+c from the
        // untouched first field and the edited second, and typed from the field that started
        // empty, then the neutral button on the first dialog logs no and closes it.
        assertEquals("def a+c typed no ", log.toString());
    }

    @Test public void listAndColourDialogsReportTheTappedItem() {
        String[] items = {"x", "y", "z"}, colours = {"#FF0000", "nope"};
        tapRow(D.showListDialog(a, "t", items, l), 1);
        tapRow(MdcDialog.showListDialog(a, "t", items, l), 2);
        for (AlertDialog d : new AlertDialog[]{D.showColorChooseDialog(a, "t", colours, l), MdcDialog.showColorChooseDialog(a, "t", colours, l)}) {
            tapRow(d, 0);
            tapRow(d, 1);
            assertTrue(d.isShowing());
        }
        // A list tap reports position and text, then the dismiss callback, while colour rows keep
        // the dialog open: #FF0000 parses to red and nope goes to parseError.
        assertEquals("1y gone 2z gone true#FF0000!nope true#FF0000!nope ", log.toString());
    }

    /**
     * Casts the view found by id to TextView; an id absent from the dialog gives a
     * NullPointerException.
     */
    private static String text(AlertDialog d, int id) { return ((TextView) d.findViewById(id)).getText().toString(); }

    @Test public void tipDialogsShowHideAndDestroy() {
        com.belnevia.dbutils.dialog.TipAlertDialog.init(a);
        var tip = com.belnevia.dbutils.dialog.TipAlertDialog.getInstance(a);
        tip.showTipLayout("working");
        AlertDialog d = tip.getTipDialog();
        assertTrue(d.isShowing());
        assertEquals("working", text(d, R.id.textView));
        tip.hideTipLayout();
        assertFalse(d.isShowing());
        // After destroyTipLayout the old instance still accepts showTipLayout but holds no dialog,
        // so nothing is shown and getTipDialog returns null.
        com.belnevia.dbutils.dialog.TipAlertDialog.destroyTipLayout();
        tip.showTipLayout("ignored");
        assertNull(tip.getTipDialog());

        // The second helper is cleared first so its state does not depend on earlier calls.
        TipAlertDialog.destroyTipLayout();
        TipAlertDialog t2 = TipAlertDialog.getInstance(a);
        t2.showTipLayout("one");
        // After two calls the dialog's label holds the latest text.
        t2.showTipLayout("two");
        d = t2.getTipDialog();
        assertEquals("two", text(d, R.id.textView));
        // Calling init again while the dialog is open leaves that dialog no longer showing.
        TipAlertDialog.init(a);
        assertFalse(d.isShowing());
        // Clears the static state so it does not carry over.
        TipAlertDialog.destroyTipLayout();
    }

    @Test public void qrCodeDialogShowsTheCodeImage() {
        // The dialog is returned unshown; showing it builds its content so the ImageView can be
        // found.
        AlertDialog d = QRCodeDialog.createSimpleQrCodeDialog(a, "QR", "market://details?id=x", 300, 300);
        assertFalse(d.isShowing());
        d.show();
        Bitmap b = ((BitmapDrawable) ((ImageView) d.findViewById(R.id.imageView)).getDrawable()).getBitmap();
        assertEquals(300, b.getWidth());
        assertEquals(Color.WHITE, b.getPixel(0, 0));
        assertEquals(Color.BLACK, b.getPixel(20, 20));
    }

    @Test public void listConstantsAndComparatorsDoWhatTheySay() {
        // From apple, pear and maple with the fragments ple and pear, the result is apple and
        // maple in input order; with no fragments the result is empty.
        assertEquals(Arrays.asList("apple", "maple"), ListUtils.getContainsItemsList(Arrays.asList("apple", "pear", "maple"), "ple", "pear"));
        assertTrue(ListUtils.getContainsItemsList(Arrays.asList("apple")).isEmpty());
        // The suffix pattern removes only the last dotted part, so a.b.txt keeps a.b.
        assertEquals("a.b", "a.b.txt".replaceAll(ConstantValues.Regex_remove_file_suffix, ""));
        // parseColor throws on a malformed string, and the non-zero check also rejects fully
        // transparent black.
        for (String c : ConstantValues.BASE_COLOR_VALUE) assertNotEquals(0, Color.parseColor(c));
        File[] f = new File[3];
        for (int i = 0; i < 3; i++) {
            (f[i] = new File(a.getCacheDir(), "f" + i)).mkdir();
            // The times are base + 0, base + 9 000 000 and base + 2 000 000 ms for f0, f1 and f2,
            // so oldest to newest is f0, f2, f1; steps of 1000 seconds stay distinct on file
            // systems that keep only whole seconds.
            f[i].setLastModified(1_600_000_000_000L + (i == 1 ? 9 : i) * 1000_000L);
        }
        List<File> files = new ArrayList<>(Arrays.asList(f));
        List<Comparator<File>> cs = List.of(new ComparatorByLastModified(), new ComparatorByLastModified(false),
                new com.belnevia.applicationmanager.sort.ComparatorByLastModified(), new com.belnevia.applicationmanager.sort.ComparatorByLastModified(false));
        // Each sort starts from the previous result, so every comparator must produce the order on
        // its own: in both packages, the no-argument form gives oldest first (f0, f2, f1) and the
        // form built with false gives newest first.
        for (int i = 0; i < 4; i++) {
            files.sort(cs.get(i));
            assertEquals(i % 2 == 0 ? List.of(f[0], f[2], f[1]) : List.of(f[1], f[2], f[0]), files);
        }
    }

    @Test public void viewUtilsHelpers() {
        GradientDrawable g = new GradientDrawable();
        g.setColor(Color.RED);
        g.setSize(4, 3);
        // setSize gives the drawable an intrinsic size of 4 by 3, which the bitmap takes; (3, 2)
        // is its last pixel.
        Bitmap b = ViewUtils.drawableToBitmap(g);
        assertEquals(4, b.getWidth());
        assertEquals(Color.RED, b.getPixel(3, 2));
        TextInputLayout til = ViewUtils.inflateLayout(a, R.layout.dialog_input).findViewById(R.id.til1);
        ViewUtils.setTextInputLayoutText(til, "abc");
        assertEquals("abc", ViewUtils.getTextInputLayoutText(til));
        TextView tv = new TextView(a);
        // Lines are joined with a newline between them, with none before the first or after the
        // last.
        ViewUtils.textViewPrintln(tv, "one");
        ViewUtils.textViewPrintln(tv, "two");
        assertEquals("one\ntwo", tv.getText().toString());
        // A view at the top of a parent that sits low on the screen: the dialog goes to the bottom.
        LinearLayout page = new LinearLayout(a);
        page.setOrientation(LinearLayout.VERTICAL);
        // The 300-pixel spacer above the FrameLayout puts the target at least 300 pixels down the
        // screen, even though it sits at the top of its parent.
        page.addView(new View(a), new LinearLayout.LayoutParams(10, 300));
        FrameLayout parent = new FrameLayout(a);
        View target = new View(a);
        parent.addView(target, new FrameLayout.LayoutParams(10, 10));
        page.addView(parent);
        a.setContentView(page);
        // Idling runs the layout pass, so the views have real positions before they are compared
        // with the screen.
        ShadowLooper.idleMainLooper();
        // The dialog is shown before it is positioned, so its window and attributes exist.
        AlertDialog d = new AlertDialog.Builder(a).setMessage("m").show();
        ViewUtils.smartSettingsWindowPosition(a, target, d);
        assertEquals(Gravity.BOTTOM, d.getWindow().getAttributes().gravity);
    }

    @Test public void animationAndBitmapUtilsOnSamples() throws InterruptedException {
        View v = new View(a);
        v.setVisibility(View.GONE);
        // viewFadeIn makes the view visible at once, before its 100 ms animation ends.
        AnimationUtils.viewFadeIn(v, 100);
        assertEquals(View.VISIBLE, v.getVisibility());
        // With true as the last argument the view ends GONE only after the animation, hence the
        // wait.
        AnimationUtils.viewFadeOut(a, v, 100, true);
        SampleApps.idleUntil(() -> v.getVisibility() == View.GONE);
        assertEquals(View.GONE, v.getVisibility());

        Bitmap red = Bitmap.createBitmap(2, 5, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        red.setPixel(0, 1, Color.BLUE);
        Bitmap blue = Bitmap.createBitmap(3, 2, Bitmap.Config.ARGB_8888);
        blue.eraseColor(Color.BLUE);
        // Cutting one row off the top of the 2 by 5 bitmap leaves 2 by 4 and moves the blue pixel
        // from (0, 1) to (0, 0).
        Bitmap cut = BitmapUtils.bitmapCuttingTop(red, 1);
        assertEquals("2x4", cut.getWidth() + "x" + cut.getHeight());
        assertEquals(Color.BLUE, cut.getPixel(0, 0));
        // Side by side, the width is 2 + 3 = 5 and the height is the taller 5; blue starts at x =
        // 2 and, being only 2 tall, leaves (2, 4) transparent.
        Bitmap h = BitmapUtils.bitmapHorizontalSplices(red, blue);
        assertEquals("5x5", h.getWidth() + "x" + h.getHeight());
        assertEquals(Color.BLUE, h.getPixel(2, 0));
        assertEquals(Color.TRANSPARENT, h.getPixel(2, 4));
        // Stacked, the width is the wider 3 and the height is 5 + 2 = 7; blue fills rows 5 and 6,
        // and red's 2-pixel width leaves (2, 0) transparent.
        Bitmap vv = BitmapUtils.bitmapVerticalSplices(red, blue);
        assertEquals("3x7", vv.getWidth() + "x" + vv.getHeight());
        assertEquals(Color.BLUE, vv.getPixel(2, 6));
        assertEquals(Color.TRANSPARENT, vv.getPixel(2, 0));
    }
}
