/*
 * Checks the local cache of server lists. JSON in the app's envelope format is parsed into beans
 * by JsonUtils, then saved and read back through ActiveAndroid and DBUtils the way the named
 * screens do. Each test initializes ActiveAndroid against the Robolectric application and disposes
 * of it afterwards, so no open database carries into the next test. The tests cover routes with
 * their price lists, merged orders with their partner rows, and the recent-route counter.
 */
package com.garvito.www.bean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;


import com.activeandroid.ActiveAndroid;
import com.activeandroid.query.Delete;
import com.cylelio.utils.JsonUtils;
import com.garvito.www.utils.DBUtils;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** Server lists parsed into the beans and cached in the ActiveAndroid tables the screens read back. */
@RunWith(RobolectricTestRunner.class)
public class LocalCacheTest {
    private final DBUtils db = DBUtils.getInstance();

    /**
     * Wraps a data array in a successful envelope. The single quotes in the literal are swapped
     * for double quotes, Data is stored as a string holding the JSON, and the parse must report
     * OK.
     */
    private static <T> List<T> parseList(String data, Class<T> type) {
        JsonObject envelope = new JsonObject();
        envelope.addProperty("Result", true);
        envelope.addProperty("MSG_CODE", "OK");
        envelope.addProperty("Data", data.replace('\'', '"'));
        JsonUtils.Result<T> result = JsonUtils.analyzeArrayJson(envelope.toString(), type);
        assertEquals(JsonUtils.Result.OK, result.errorCode);
        return result.getDataList();
    }

    @Before
    public void initialize() {
        ActiveAndroid.initialize(RuntimeEnvironment.getApplication());
    }

    @After
    public void dispose() {
        ActiveAndroid.dispose();
    }

    /** DriverCircuitOfferActivity: cache the routes, read one back by routeCode, delete one, delete all. */
    @Test
    public void routesAreCachedReadByRouteCodeAndDeleted() {
        List<OfferJson> routes = parseList("[{'ROUTE_CODE':'R1','ROUTE_OUTSET':'广州','ROUTE_DESTINATION':'长沙',"
                + "'DEPARTURE_TIME':'每天','REC':4,'ROUTE_TYPE':'CITY','FULL_PRICE':3000.0,'FULL_PRICE_VOLUME':0,"
                + "'PRICE_LIST':[{'MEASURE_METHOD':'WEIGHT','RANGE_A':0,'RANGE_B':10,'PRICE':12.5,'ROUTE_CODE':'R1','REC':1},"
                + "{'MEASURE_METHOD':'WEIGHT','RANGE_A':10,'RANGE_B':30,'PRICE':9.0,'ROUTE_CODE':'R1','REC':1}]},"
                + "{'ROUTE_CODE':'R2','ROUTE_OUTSET':'广州','ROUTE_DESTINATION':'武汉','REC':1,"
                + "'PRICE_LIST':[{'MEASURE_METHOD':'VOLUME','RANGE_A':0,'RANGE_B':5,'PRICE':80,'ROUTE_CODE':'R2','REC':1}]}]",
                OfferJson.class);
        // saveDbToLocal
        ActiveAndroid.beginTransaction();
        // All rows go in one transaction; if setTransactionSuccessful is not called before
        // endTransaction, the writes are rolled back.
        try {
            for (OfferJson item : routes) {
                // Each route is copied into a new bean field by field, while its price rows are
                // saved as parsed, keeping their own ROUTE_CODE.
                OfferJson row = new OfferJson();
                row.setrouteCode(item.getrouteCode());
                row.setrouteDestination(item.getrouteDestination());
                row.setrouteSet(item.getrouteSet());
                row.setFullPrice(item.getFullPrice());
                row.setFullPriceVolume(item.getFullPriceVolume());
                row.setdepartureTime(item.getdepartureTime());
                row.setRec(item.getRec());
                row.save();
                for (PriceList price : item.getPriceLists()) {
                    price.save();
                }
            }
            ActiveAndroid.setTransactionSuccessful();
        } finally {
            ActiveAndroid.endTransaction();
        }

        // onActivityResult: the route and its prices by routeCode
        OfferJson route = db.getSingle(OfferJson.class, "routeCode=?", "R1");
        // The prices do not come with the route, so they are fetched by the same routeCode and
        // attached.
        route.setPriceList(db.getList(PriceList.class, "routeCode=?", "R1"));
        assertEquals("广州", route.getrouteSet());
        assertEquals("长沙", route.getrouteDestination());
        assertEquals("每天", route.getdepartureTime());
        assertEquals(4, route.getRec());
        assertEquals(3000.0, route.getFullPrice(), 0);
        assertEquals(2, route.getPriceLists().size());
        // getMinPriceLine()[0] is 9.0, the lower of R1's two prices, 12.5 and 9.0.
        assertEquals(9.0, route.getMinPriceLine()[0], 0);
        // 30 is the upper bound of the 10-to-30 band, so this shows that a band includes its upper
        // end.
        assertTrue(route.getPriceLists().get(1).contains(30));
        // DriverInfoActivity reads the whole cache
        assertEquals(2, db.getList(OfferJson.class, "", "").size());
        assertTrue(db.isExist(PriceList.class, "routeCode", "R2"));

        // deleteSingleData, then deleteAllDb
        new Delete().from(OfferJson.class).where("routeCode=?", "R2").execute();
        assertNull(db.getSingle(OfferJson.class, "routeCode=?", "R2"));
        assertEquals(1, db.getList(OfferJson.class, "", "").size());
        new Delete().from(OfferJson.class).execute();
        // Clears the price table as well, which the final isExist check on R1 relies on.
        new Delete().from(PriceList.class).execute();
        assertTrue(db.getList(OfferJson.class, "", "").isEmpty());
        assertFalse(db.isExist(PriceList.class, "routeCode", "R1"));
    }

    /** Order lists: merged orders carry PARTNERS, whose rows saveMergers stores. */
    @Test
    public void mergedOrderParsesWithPartnersAndSavesThem() {
        List<OrderBean> orders = parseList("[{'ORDER_NO':'O1','ORDER_STATUS':'6','ORDER_TYPE':'1','GOODS_TYPE':'WEIGHT',"
                + "'CONSIGNOR_CITY':'广州','CONSIGNEE_CITY':'长沙','DELIVERY_TIME':'/Date(1700000000000)/','REC':3,"
                + "'SETTLE_WEIGHT':12.5,'IS_COMMENT':true,"
                + "'PARTNERS':[{'ATTEMPER_NO':'A1','GOODS_NAME':'瓷砖','CONSIGNOR_CITY':'广州','QUANTITY':5.5,'REC':1},"
                + "{'ATTEMPER_NO':'A2','GOODS_NAME':'石材','CONSIGNOR_CITY':'佛山','QUANTITY':7,'REC':2}]}]",
                OrderBean.class);
        OrderBean order = orders.get(0);
        assertEquals("O1", order.getOrderId());
        assertEquals("6", order.getOrderStatus());
        assertEquals(3, order.getRec());
        assertTrue(order.isMergerOrder());

        // saveMergers stores one AttempterBean per partner, so both A1 and A2 come back. QUANTITY
        // 7 is read as number 7.0, and CONSIGNOR_CITY as startCity.
        order.saveMergers();
        AttempterBean partner = db.getSingle(AttempterBean.class, "attemperNo=?", "A2");
        assertEquals("石材", partner.goodsName);
        assertEquals("佛山", partner.startCity);
        assertEquals(7.0, partner.number, 0);
        assertEquals(2, db.getList(AttempterBean.class, "", "").size());
    }

    /** HistoryOrderLineBean.replace: the same route of the same user counts up in one row. */
    @Test
    public void recentRouteCountsUpInPlace() {
        // Same route and same user, so the second replace counts the existing row up to 2 instead
        // of adding a row. The third comes from another user and adds a row of its own, giving two
        // rows in all.
        new HistoryOrderLineBean(0, 1, "广东", "广州", 2, 3, "湖南", "长沙", 1, 1L, "13800000000").replace();
        new HistoryOrderLineBean(0, 1, "广东", "广州", 2, 3, "湖南", "长沙", 1, 2L, "13800000000").replace();
        new HistoryOrderLineBean(0, 1, "广东", "广州", 2, 3, "湖南", "长沙", 1, 3L, "13900000000").replace();
        // Only the first user's rows, newest lastUserTime first.
        List<HistoryOrderLineBean> mine = db.getListByOrder(HistoryOrderLineBean.class, "userCode=?", "lastUserTime desc", "13800000000");
        assertEquals(1, mine.size());
        assertEquals(2, mine.get(0).getHistoryCount());
        assertEquals(2, db.getList(HistoryOrderLineBean.class, "", "").size());
    }
}
