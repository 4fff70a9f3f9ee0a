/*
 * Exercises PayManager, set up through the wb_meizu meta data, from the game's start through
 * PayManager.pay to the pay result callbacks, against MzGameCenterPlatform and a local SdkServer.
 * Pays finished in this run land in results through onPayFinish. Orders recovered from an earlier
 * run land in found through onGotInventoryFinish. Unconfirmed orders live as a JSON array under
 * the key data of the pay_params shared preferences. savedOrders seeds that array before start,
 * and the server's queryOrder answers, marked paid per trade id, decide which saved orders are
 * delivered or dropped.
 */
package com.lanreLio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Looper;

import com.lanreLio.PayAgents.MeizuAgent;
import com.libVigame.VigameLoader;
import com.meizu.gamesdk.offline.core.MzGameCenterPlatform;
import com.vigame.CoreNative;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import sdkserver.SdkServer;
import testsupport.TestSettings;

/**
 * Meta data and platform state are reset before each test, but start is left to the test itself,
 * so saved orders can be seeded first.
 */
@RunWith(RobolectricTestRunner.class)
public class PayManagerTest {
	/**
	 * Pays finished in this run, one entry per onPayFinish.
	 */
	private final List<PayParams> results = new ArrayList<>();
	/**
	 * Orders of earlier runs, one entry per onGotInventoryFinish.
	 */
	private final List<PayParams> found = new ArrayList<>();
	private Activity activity;
	private SdkServer server;

	@Before
	public void setUp() throws Exception {
		// MzGameCenterPlatform keeps its pay infos, activity and queued results in statics, so
		// they are cleared for each test.
		MzGameCenterPlatform.reset();
		TestSettings.setMetaData("wb_meizu_app_id", "mz-app");
		TestSettings.setMetaData("wb_meizu_app_key", "mz-key");
		TestSettings.setMetaData("wb_meizu_app_secret", "mz-secret");
		// Project id 9001 reappears as the prefix of each pay's cpInfo.
		TestSettings.setMetaData("com.vigame.sdk.prjid", "9001");
		server = TestSettings.startServer();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** The game's start. Robolectric keeps singletons between tests, so this test's activity is bound here too. */
	private void start() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		VigameLoader.activityOnCreate(activity);
		VigameLoader.setCurrentActivity(activity);
		CoreNative.init();
		PayManager.getInstance().init(activity);
		PayManager.getInstance().setPayResultCallback(new PayManager.PayResultCallback() {
			@Override
			public void onPayFinish(PayParams payParams) {
				results.add(payParams);
			}

			@Override
			public void onGotInventoryFinish(PayParams payParams) {
				found.add(payParams);
			}
		});
	}

	/** Orders an earlier run of the game left unconfirmed; the next start is a new process. */
	private void savedOrders(String... orders) {
		// commit writes synchronously, so the orders are stored before start reads them; needCheck
		// is raised on the OrderManager singleton, which carries over from earlier tests, so the
		// saved orders get checked.
		RuntimeEnvironment.getApplication().getSharedPreferences("pay_params", Context.MODE_PRIVATE).edit()
				.putString("data", "[" + String.join(",", orders) + "]").commit();
		OrderManager.getInstance().needCheck = true;
	}

	private static String order(String tradeId, int payType) {
		// Builds one saved order as JSON with payType as a string; every saved order has payId 2
		// and price 1200, which the delivered PayParams carry.
		return "{\"tradeId\":\"" + tradeId + "\",\"payType\":\"" + payType + "\",\"payId\":\"2\",\"payPrice\":\"1200\"}";
	}

	private static String day(int offset) {
		// Today's date shifted by offset days as yyyyMMdd, the prefix of trade ids; day(-1) is
		// yesterday, used for an order older than a day.
		return new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date(System.currentTimeMillis() + offset * 86400000L));
	}

	private String orders() {
		// Empty string when nothing is stored; after every saved order is settled it reads [].
		return RuntimeEnvironment.getApplication().getSharedPreferences("pay_params", Context.MODE_PRIVATE).getString("data", "");
	}

	private long orderQueries() {
		// Counts only the order-status queries the server received, not reports or other calls.
		return server.requests().stream().filter(r -> r.startsWith("/pay/queryOrder/v1?value=")).count();
	}

	private PayParams pay(int payId, int price) {
		PayParams params = new PayParams();
		params.setPayId(payId);
		params.setPayPrice(price);
		PayManager.getInstance().pay(params);
		return params;
	}

	@Test
	public void meizuPayFromTheStart() {
		start();
		// The next platform pay answers with code 0, which the game receives as a success.
		MzGameCenterPlatform.setNextPayResult(0);
		PayParams params = pay(1, 600);

		assertEquals(1, results.size());
		assertEquals(0, results.get(0).getPayResult());
		// Fee item 1 maps to pay code mz_001 and app id 3200001, and the price 600 is sent as
		// amount 6.0, the price divided by 100.
		assertEquals("mz_001", params.getPayCode());
		// The trade id starts with today's date followed by 109.
		assertTrue(params.getTradeId().startsWith(day(0) + "109"));
		Bundle info = MzGameCenterPlatform.payInfos.get(0);
		assertEquals("3200001", info.getString("orderAppid"));
		assertEquals("6.0", info.getString("amount"));
		assertEquals("60 gems", info.getString("productSubject"));
		assertTrue(info.getString("cpInfo").startsWith("9001_"));
		// A finished pay is not kept among the saved orders.
		assertFalse(orders().contains(params.getTradeId()));

		// The game's activity is recreated and starts again: the next pay goes through the new one.
		Activity recreated = Robolectric.buildActivity(Activity.class).setup().get();
		// The old activity is destroyed and the new one made current before CoreNative.init runs
		// again; the platform then receives the recreated activity, not the destroyed one.
		VigameLoader.activityOnDestroy(activity);
		VigameLoader.activityOnCreate(recreated);
		VigameLoader.setCurrentActivity(recreated);
		CoreNative.init();
		MzGameCenterPlatform.setNextPayResult(0);
		pay(1, 600);
		assertSame(recreated, MzGameCenterPlatform.activity);
	}

	@Test
	public void paidOrdersOfAnEarlierRunAreEachDeliveredOnceAtTheStart() throws Exception {
		String[] saved = new String[10]; // pay types 10 and 11, checked on threads of their own at once
		for (int i = 0; i < saved.length; i++) {
			// Pay types alternate 10 and 11 and the suffix counts up from 1100: i = 0 gives
			// date+10+1100 and i = 3 gives date+11+1103, so every trade id differs.
			String tradeId = day(0) + (10 + i % 2) + (1100 + i);
			saved[i] = order(tradeId, 10 + i % 2);
			server.markPaid(tradeId);
		}
		savedOrders(saved);
		start();

		// Waits for all ten deliveries and for the stored list to be emptied to [].
		TestSettings.await(() -> found.size() == saved.length && orders().equals("[]"));
		// Ten distinct trade ids among ten deliveries means none was delivered twice despite the
		// parallel checks.
		assertEquals(saved.length, found.stream().map(PayParams::getTradeId).distinct().count());
		assertEquals(0, found.get(0).getPayResult());
		assertEquals(2, found.get(0).getPayId());
		// Recovered orders go only to onGotInventoryFinish, never to onPayFinish.
		assertTrue(results.isEmpty());
	}

	@Test
	public void pendingOrderIsCheckedAgainOnResume() throws Exception {
		String tradeId = day(0) + "11" + "1002";
		savedOrders(order(tradeId, 11));
		start();
		// The start sends one query while the order is still unpaid; the pause lets that check end
		// with the order kept before the server marks it paid.
		TestSettings.await(() -> orderQueries() == 1);
		Thread.sleep(200);
		server.markPaid(tradeId);
		MzGameCenterPlatform.setNextPayResult(-1); // a Meizu pay left open: its order is kept
		PayParams open = pay(1, 600);
		// The open pay's trade id is stored, and nothing has been delivered yet.
		assertTrue(orders().contains(open.getTradeId()));
		assertTrue(found.isEmpty());

		// Resuming, with 1.6 s of main-looper time, has the saved order checked again. Exactly one
		// more query is sent, so the kept pay order added none, and the now-paid order is
		// delivered.
		VigameLoader.activityOnResume(activity);
		Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
		TestSettings.await(() -> found.size() == 1);
		assertEquals(tradeId, found.get(0).getTradeId());
		assertEquals(2, orderQueries());
		assertTrue(results.isEmpty());
	}

	@Test
	public void unpaidOrderIsDroppedOnlyWhenOlderThanADay() throws Exception {
		// Both orders are unpaid; young is dated today and old yesterday.
		String young = day(0) + "10" + "1003";
		String old = day(-1) + "11" + "1004";
		savedOrders(order(young, 10), order(old, 11));
		start();

		// Both are queried, and old is removed once its query finds it unpaid.
		TestSettings.await(() -> orderQueries() == 2 && !orders().contains(old));
		// The pause gives a late removal of young time to show before it is checked as kept.
		Thread.sleep(200);
		assertTrue(orders().contains(young));
		assertTrue(found.isEmpty());
	}

	@Test
	public void notInitedAndUnknownFeeItem() {
		start();
		PayParams params = new PayParams();
		params.setPayId(1);
		params.setPayPrice(600);
		// A MeizuAgent made directly was never initialised, so its pay ends with -2.
		new MeizuAgent().pay(activity, params);
		// Unknown fee item 9, and a price of 599 that does not match item 1, both end with -3;
		// none of the three pays reaches the platform.
		pay(9, 600);
		pay(1, 599);

		assertEquals(3, results.size());
		assertEquals(-2, results.get(0).getPayResult());
		assertEquals(-3, results.get(1).getPayResult());
		assertEquals(-3, results.get(2).getPayResult());
		assertTrue(MzGameCenterPlatform.payInfos.isEmpty());
	}

	@Test
	public void eachMeizuResultCodeAfterBothTries() {
		start();
		// Each row holds the platform's code for both tries and the result the game gets: 2 stays
		// 2, and UNPAID becomes 1.
		int[][] codes = {{2, 2}, {MzGameCenterPlatform.UNPAID, 1}};
		for (int[] code : codes) {
			results.clear();
			MzGameCenterPlatform.payInfos.clear();
			MzGameCenterPlatform.setNextPayResult(code[0], code[0]); // the second try answers the same
			PayParams params = pay(1, 600);
			// A failed first try is followed by exactly one second try; only one result reaches
			// the game and the order is not kept.
			assertEquals(2, MzGameCenterPlatform.payInfos.size());
			assertEquals(1, results.size());
			assertEquals(code[1], results.get(0).getPayResult());
			assertFalse(orders().contains(params.getTradeId()));
		}
	}

	@Test
	public void secondTryCanSucceed() {
		start();
		// A first try with code 2 and a second with 0 yield a single success; the second try also
		// sends 1200 as amount 12.0.
		MzGameCenterPlatform.setNextPayResult(2, 0);
		pay(2, 1200);

		assertEquals(2, MzGameCenterPlatform.payInfos.size());
		assertEquals("12.0", MzGameCenterPlatform.payInfos.get(1).getString("amount"));
		assertEquals(1, results.size());
		assertEquals(0, results.get(0).getPayResult());
		assertEquals(2, results.get(0).getPayId());
	}
}
