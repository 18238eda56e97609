package com.garvito.www;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** The order screens as the driver works them, and what the backend holds: helpers of the order tests. */
abstract class OrderScreens {
    final Device device = new Device();

    /** A chat login left by an earlier test would see this test's login as a conflict. */
    @Before
    public void backend() {
        EMChatManager.getInstance().logout();
        TestServer.fresh();
    }

    @After
    public void leave() {
        device.close();
    }

    /** Logs in (unless on the main screen), taps a home tile that opens the order list and waits for its first page. */
    MyOrderListActivity list(int tile) {
        if (!(device.top() instanceof MainActivity)) device.login(TestServer.DRIVER, TestServer.PASSWORD);
        device.tap(tile);
        MyOrderListActivity list = device.waitFor(MyOrderListActivity.class, 5000);
        settle();
        return list;
    }

    /** The shipper offers the order to the driver; the grab screen its order message opens is closed. */
    void offer(String orderNo) {
        TestServer.post("/_shipper/offer", "order", orderNo);
        device.waitFor(com.garvito.www.dialog.CatchListActivity.class, 5000);
        device.back();
    }

    /** Waits until no progress dialog shows. */
    void settle() {
        device.waitFor("the reply", 15000, () -> !(device.dialog() instanceof ProgressDialog));
    }

    /** Taps and waits for the toast (null: for the progress dialog to close, with no toast). */
    void tap(View v, String toast) {
        ShadowToast.reset();
        device.tap(v);
        if (toast != null) device.waitFor("toast " + toast, 15000, () -> ShadowToast.showedToast(toast));
        settle();
        if (toast == null) device.run(500);
        if (toast == null) assertEquals(ShadowToast.getTextOfLatestToast(), 0, ShadowToast.shownToastCount());
    }

    void tap(int id, String toast) {
        tap(device.find(id), toast);
    }

    void type(int id, String text) {
        ((EditText) device.find(id)).setText(text);
    }

    String text(int id) {
        return ((TextView) device.find(id)).getText().toString();
    }

    ListView listView(int id) {
        return ((PullToRefreshListView) device.top().findViewById(id)).getRefreshableView();
    }

    int rows() {
        ListView l = listView(R.id.list_orders);
        return l.getCount() - l.getHeaderViewsCount();
    }

    /** The shown row of an order, scrolled into view. */
    View row(String orderNo) {
        ListView l = listView(R.id.list_orders);
        for (int p = 0; p < l.getCount(); p++) {
            l.setSelection(p);
            device.run(20);
            for (int i = 0; i < l.getChildCount(); i++) {
                TextView id = l.getChildAt(i).findViewById(R.id.tv_order_id);
                if (id != null && id.isShown() && orderNo.contentEquals(id.getText())) return l.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + orderNo + " on " + device.screen());
    }

    View rowView(String orderNo, int id) {
        return row(orderNo).findViewById(id);
    }

    /** The status text a row shows. */
    String state(String orderNo) {
        View r = row(orderNo);
        TextView state = r.findViewById(R.id.tv_order_state);
        return (state.isShown() ? state : (TextView) r.findViewById(R.id.tv_order_state_extra)).getText().toString();
    }

    /** Opens the detail of an order as a tap on its row does. */
    MyOrderDetailActivity detail(String orderNo) {
        View r = row(orderNo);
        ListView l = listView(R.id.list_orders);
        l.performItemClick(r, l.getPositionForView(r), 0);
        return device.waitFor(MyOrderDetailActivity.class, 3000);
    }

    /** The order numbers of the list's rows, in order. */
    List<String> orderNos() {
        return column(R.id.list_orders, R.id.tv_order_id);
    }

    /** The text of one view in every row of a list, in order ("" where the view is hidden). */
    List<String> column(int listId, int viewId) {
        ListView l = listView(listId);
        List<String> out = new ArrayList<>();
        for (int p = l.getHeaderViewsCount(); p < l.getCount(); p++) {
            TextView v = l.getAdapter().getView(p, null, l).findViewById(viewId);
            out.add(v.getVisibility() == View.VISIBLE ? v.getText().toString() : "");
        }
        return out;
    }

    /** Drags the list of the given id down at its top (refresh) or up at its end (more). */
    void pull(int id, boolean up) {
        ListView l = listView(id);
        l.setSelection(up ? l.getCount() - 1 : 0);
        device.run(50);
        l.scrollListBy(up ? 5000 : -5000);
        device.run(50);
        View v = device.top().findViewById(id);
        float x = v.getWidth() / 2f, y = v.getHeight() / 2f, dy = up ? -400 : 400;
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 8; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y + dy * i / 8, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x, y + dy, 0));
        ViewGroup g = (ViewGroup) v;
        device.waitFor("the pull's reply", 15000, () -> !g.getChildAt(0).isShown() && !g.getChildAt(2).isShown());
        settle();
    }

    /** The backend's copy of an order. */
    static JsonObject order(String orderNo) {
        for (JsonElement e : TestServer.state().getAsJsonArray("orders")) {
            if (orderNo.equals(e.getAsJsonObject().get("ORDER_NO").getAsString())) return e.getAsJsonObject();
        }
        throw new AssertionError("no order " + orderNo);
    }

    static String status(String orderNo) {
        return order(orderNo).get("ORDER_STATUS").getAsString();
    }

    /** The shipper (or office) moves an order on its side: form pairs after order and status. */
    static void shipper(String orderNo, String status, String... more) {
        String[] form = new String[4 + more.length];
        form[0] = "order";
        form[1] = orderNo;
        form[2] = "status";
        form[3] = status;
        System.arraycopy(more, 0, form, 4, more.length);
        TestServer.post("/_shipper/status", form);
    }

    /** The device's network location: on, and a fix at this place (or off, with no fix, for null). */
    static void fix(Double lat, Double lng) {
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, lat != null);
        if (lat == null) return;
        Location l = new Location(LocationManager.NETWORK_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lng);
        l.setAccuracy(30);
        l.setTime(System.currentTimeMillis());
        l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(lm).simulateLocation(l);
    }
}
