/*
 * Walks a VIP purchase from the me tab up to the point of payment, then pays the order from the
 * test's side and checks the order list. The flow has a fixed order: a plan is picked and a
 * payment method selected before the pay button is pressed, and the order list stays empty until
 * payOrder runs. The list activity is then started again so that it loads the paid order.
 */
package com.zalbevia.student.activity.vip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.GridView;

import com.zalbevia.student.AppDriver;
import com.zalbevia.student.AppTestRunner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

/** Buying VIP from the me tab; the order stays unpaid unless the payment platform says paid. */
@RunWith(AppTestRunner.class)
public class VIPPayActivityTest {

    /**
     * Used both to log in and by payOrder, so both refer to the same student and the same order.
     */
    private static final String PHONE = "13800000002";

    private AppDriver driver;

    @Before
    public void setUp() throws Exception {
        driver = new AppDriver();
        driver.loginStudent(PHONE, "student456");
        ((ViewGroup) driver.find("tab_container_ll")).getChildAt(3).performClick();
        driver.pump(300);
    }

    @After
    public void tearDown() {
        driver.stop();
    }

    @Test
    public void aChosenPlanIsOrderedUnpaidAndListedOncePaid() {
        assertEquals(VIPPayActivity.class, driver.clickText("VIP").getClass());
        String text = driver.visibleText();
        assertTrue(text, text.contains("Monthly") && text.contains("Quarterly") && text.contains("Yearly"));

        GridView prices = (GridView) driver.find("vip_pay_price_grid");
        // Item position 1 is the second plan, the quarterly one, which the last check expects to
        // see listed as VIP Quarterly at 90.
        prices.performItemClick(prices.getChildAt(1), 1, 1);
        driver.click("vip_pay_alipay_container");
        // The two payment images behave as a choice of one: selecting the first container selects
        // its image and leaves the other one unselected.
        assertTrue(driver.find("vip_pay_alipay_img").isSelected());
        assertFalse(driver.find("vip_pay_weixin_img").isSelected());
        driver.click("vip_pay_btn");
        driver.pump(500);

        // Both the VIP order and the payment precreate must have been requested, yet no payment
        // result is returned to the app here.
        assertTrue(driver.requested("student/vip/order/create") && driver.requested("student/payment/alipay/order/precreate"));
        // no payment is made here: the student is no member and has no paid order
        assertEquals(VIPPayActivity.class, driver.top().getClass());
        driver.click("vip_pay_record");
        assertEquals(VIPOrderListActivity.class, driver.top().getClass());
        assertTrue(driver.find("vip_orderlist_none").isShown());

        // the payment platform's notice (the test's own call) pays the quarterly order
        assertTrue(driver.server.payOrder(PHONE));
        // The list that is already open was loaded before the payment, so only a fresh start shows
        // the paid order.
        driver.start(VIPOrderListActivity.class);
        text = driver.visibleText();
        assertTrue(text, text.contains("VIP Quarterly") && text.contains("90"));
    }
}
