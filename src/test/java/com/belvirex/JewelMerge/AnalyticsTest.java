/*
 * Checks the exact, ordered event strings that LDJniUmengHelper's level, page, custom-event and
 * economy calls record in ShadowMobclickAgent.events.
 */
package com.belvirex.JewelMerge;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.Arrays;

public class AnalyticsTest extends GameTestBase {
    /**
     * Settles first because the calls are posted, then compares the whole list and clears it so
     * that each batch is checked on its own.
     */
    private void assertEvents(String... events) {
        settle();
        assertEquals(Arrays.asList(events), ShadowMobclickAgent.events);
        ShadowMobclickAgent.events.clear();
    }

    @Test
    public void levelsAreTracked() {
        LDJniUmengHelper.startLevel("L7");
        LDJniUmengHelper.failLevel("L7");
        LDJniUmengHelper.finishLevel("L7", 5);
        LDJniUmengHelper.exitLevel("L7");
        // Stars are not passed through: 5 gives Stars3, 2 gives Stars2 and 0 gives Stars1, and
        // exitLevel logs a level start named level_exit.
        assertEvents("level start L7", "level fail L7", "event level {level_failed=L7}",
                "level finish L7", "event level {level=L7}", "event level {level_stars=L7_Stars3}",
                "level start level_exit");
        LDJniUmengHelper.finishLevel("L1", 0);
        LDJniUmengHelper.finishLevel("L2", 2);
        assertEvents("level finish L1", "event level {level=L1}", "event level {level_stars=L1_Stars1}",
                "level finish L2", "event level {level=L2}", "event level {level_stars=L2_Stars2}");
    }

    @Test
    public void pagesAndEventsAreTracked() {
        LDJniUmengHelper.beginLogPageView("Shop");
        LDJniUmengHelper.endLogPageView("Shop");
        LDJniUmengHelper.event("tap");
        LDJniUmengHelper.event("tap", "play");
        LDJniUmengHelper.event("tap", new String[]{"a", "b", "c"}, new String[]{"1", "2"});
        LDJniUmengHelper.event("tap", null, new String[]{"1"});
        // Keys and values pair up to the shorter array, so three keys and two values give {a=1,
        // b=2}, and null keys log nothing.
        assertEvents("page start Shop", "page end Shop", "event tap", "event tap label play", "event tap {a=1, b=2}");
    }

    @Test
    public void economyIsTracked() {
        LDJniUmengHelper.pay(0.99f, 100f);
        LDJniUmengHelper.payItem(4.99f, "Gems", 1.5f, 2);
        LDJniUmengHelper.setUserLevel(12);
        LDJniUmengHelper.bonus(50f, 3);
        assertEvents("pay money 0.99 coins 100.0 source 1", "event pay {pay_coins=Pay$0.99_Coins100.0}",
                "pay money 4.99 item Gems x2 price 1.5 source 1", "event pay {pay_items=Pay$4.99_Gems_2}",
                "player level 12", "bonus coins 50.0 source 3", "event bonus {bonus_coins=Coins_50.0_From_3}");
        LDJniUmengHelper.bonusItem("Bomb", 1f, 2, 4);
        LDJniUmengHelper.buy("Bomb", 1f, 2);
        LDJniUmengHelper.use("Bomb", 1f, 1);
        // Each unit adds one event line: quantity 2 gives two bonus or prop events, and quantity 1
        // gives one.
        assertEvents("bonus item Bomb x2 price 1.0 source 4", "event bonus {bonus_items=Items_Bomb_From_4}",
                "event bonus {bonus_items=Items_Bomb_From_4}", "buy Bomb x2 price 1.0",
                "event prop {prop_buy=Bomb}", "event prop {prop_buy=Bomb}", "use Bomb x1 price 1.0", "event prop {prop_use=Bomb}");
        LDJniUmengHelper.buy("Bomb", 1f, 0);
        LDJniUmengHelper.use("Bomb", 1f, -1);
        LDJniUmengHelper.bonusItem("Bomb", 1f, -2, 4);
        // A zero or negative quantity is still logged raw but adds no event.
        assertEvents("buy Bomb x0 price 1.0", "use Bomb x-1 price 1.0", "bonus item Bomb x-2 price 1.0 source 4");
    }
}
