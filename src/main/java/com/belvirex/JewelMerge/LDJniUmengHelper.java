/*
 * Forwards game analytics from native code to the Umeng game agent. Each reporting method captures
 * its arguments in a Runnable posted to the activity's UI thread, so the caller may return before
 * the report is made. Most runnables wrap their agent calls in a try block that discards any
 * exception. Level, payment, bonus and item methods also send a custom event, taking its key and
 * event name from the native getters declared beside them and building its value string in Java.
 * getLanguageChannel instead runs on the caller's thread and maps the device locale to a channel
 * label.
 */
package com.belvirex.JewelMerge;

import com.umeng.analytics.game.UMGameAgent;

import java.util.HashMap;
import java.util.Locale;

public class LDJniUmengHelper {

    //begin level and event

    public static void startLevel(final String levelID) {
        // Records the level start with the agent; any exception inside the posted runnable is
        // dropped.
        JewelMerge activity = JewelMerge.sharedInstance();
        activity.runOnUiThread(new Runnable() {
            public void run() {
                try {
                    UMGameAgent.startLevel(levelID);
                } catch (Exception e) {}
            }
        });
    }

    /**
     * These native getters are called inside each runnable, so key and event names are fetched
     * again on every report.
     */
    public static native String getLevelFailedKey();
    public static native String getLevelEventName();
    /**
     * Records the failure with the agent, then sends the level event with the native failed-key
     * mapped to levelID.
     */
    public static void failLevel(final String levelID) {
        JewelMerge activity = JewelMerge.sharedInstance();
        activity.runOnUiThread(new Runnable() {
            public void run() {
                try {
                    UMGameAgent.failLevel(levelID);
                    HashMap<String, String> hashMap = new HashMap<String, String>();
                    hashMap.put(getLevelFailedKey(), levelID);
                    UMGameAgent.onEvent(JewelMerge.sharedInstance(), getLevelEventName(), hashMap);
                } catch (Exception e) {}
            }
        });
    }

    public static native String getLevelStarEventKey();
    /**
     * Sends three reports: the finish itself, the level event keyed by the level event name with
     * levelID as value, and a star event built below.
     */
    public static void finishLevel(final String levelID, final int starNumber) {
        JewelMerge activity = JewelMerge.sharedInstance();
        activity.runOnUiThread(new Runnable() {
            public void run() {
                try {
                    UMGameAgent.finishLevel(levelID);
                    HashMap<String, String> hashMap = new HashMap<String, String>();
                    hashMap.put(getLevelEventName(), levelID);
                    UMGameAgent.onEvent(JewelMerge.sharedInstance(), getLevelEventName(), hashMap);

                    // Clamps the star count into 1..3. Here 0 or a negative gives 1, and the next
                    // line caps anything above 3, so starNumber 5 gives 3.
                    int starCount = starNumber < 1 ? 1 : starNumber;
                    starCount = starNumber > 3 ? 3 : starCount;

                    HashMap<String, String> starEventMap = new HashMap<String, String>();
                    // For levelID "L7" and starNumber 2 the value is "L7_Stars2".
                    String starKey = levelID + "_Stars" + String.valueOf(starCount);
                    starEventMap.put(getLevelStarEventKey(), starKey);
                    UMGameAgent.onEvent(JewelMerge.sharedInstance(), getLevelEventName(), starEventMap);
                } catch (Exception e) {}
            }
        });
    }

    public static native String getLevelExitID();
    public static void exitLevel(String levelID) {
        // Passes the native exit ID to the agent's startLevel. Unlike the other runnables here,
        // this one has no try block around the agent call.
        JewelMerge activity = JewelMerge.sharedInstance();
        activity.runOnUiThread(new Runnable() {
            public void run() {
                UMGameAgent.startLevel(getLevelExitID());
            }
        });
    }


    //BEGIN PAGE

    public static void beginLogPageView(final String pageName){
        // Reports the page start to the agent under pageName; endLogPageView reports the end under
        // the same name.
        JewelMerge activity = JewelMerge.sharedInstance();
        activity.runOnUiThread(new Runnable() {
            public void run() {
                try {
                    UMGameAgent.onPageStart(pageName);
                } catch (Exception e) {}
            }
        });
    }

    public static void endLogPageView(final String pageName){
        JewelMerge activity = JewelMerge.sharedInstance();
        activity.runOnUiThread(new Runnable() {
            public void run() {
                try {
                    UMGameAgent.onPageEnd(pageName);
                } catch (Exception e) {}
            }
        });
    }

    //BEGIN END EVENT
    public static void beginEvent(final String eventId){
        JewelMerge activity = JewelMerge.sharedInstance();
        activity.runOnUiThread(new Runnable() {
            public void run() {
            }
        });
    }

    public static void endEvent(final String eventId){
        JewelMerge activity = JewelMerge.sharedInstance();
        activity.runOnUiThread(new Runnable() {
            public void run() {
            }
        });
    }

    public static void beginEvent(final String eventId, final String eventLabel){
        JewelMerge activity = JewelMerge.sharedInstance();
        activity.runOnUiThread(new Runnable() {
            public void run() {
            }
        });
    }

    public static void endEvent(final String eventId, final String eventLabel){
        JewelMerge activity = JewelMerge.sharedInstance();
        activity.runOnUiThread(new Runnable() {
            public void run() {
            }
        });
    }

    //BEGIN NORMAL EVENT
    public static void event(final String eventId){
        JewelMerge activity = JewelMerge.sharedInstance();
        activity.runOnUiThread(new Runnable() {
            public void run() {
                try {
                    UMGameAgent.onEvent(JewelMerge.sharedInstance(), eventId);
                } catch (Exception e) {}
            }
        });
    }

    public static void event(final String eventId, final String eventLabel){
        JewelMerge activity = JewelMerge.sharedInstance();
        activity.runOnUiThread(new Runnable() {
            public void run() {
                try {
                    UMGameAgent.onEvent(JewelMerge.sharedInstance(), eventId, eventLabel);
                } catch (Exception e) {}
            }
        });
    }

    /**
     * Builds one event whose attribute map pairs attributes[i] with values[i].
     */
    public static void event(final String eventId, final String attributes[], final String values[]){
        JewelMerge activity = JewelMerge.sharedInstance();
        activity.runOnUiThread(new Runnable() {
            public void run() {
                try {
                    HashMap<String, String> hashMap = new HashMap<String, String>();
                    // Only the shorter array's length is used, so 3 attributes with 2 values give
                    // 2 entries and the third attribute is dropped. A repeated attribute keeps its
                    // later value. A null array throws inside the try, and no event is sent.
                    int count = Math.min(attributes.length, values.length);
                    for (int i = 0; i < count; i++) {
                        hashMap.put(attributes[i], values[i]);
                    }
                    UMGameAgent.onEvent(JewelMerge.sharedInstance(), eventId, hashMap);
                } catch (Exception e) {}
            }
        });
    }

    //PAY

    public static native String getPayCoinsEventKey();
    public static native String getPayItemsEventKey();
    public static native String getPayEventName();

    /**
     * Reports the purchase to the agent with source 1, then sends a pay event whose value joins
     * both amounts.
     */
    public static void pay(final float money, final float coins){
        JewelMerge activity = JewelMerge.sharedInstance();
        activity.runOnUiThread(new Runnable() {
            public void run() {
                try {
                    UMGameAgent.pay(money, coins, 1);
                    HashMap<String, String> hashMap_pay = new HashMap<String, String>();
                    // Float concatenation keeps the decimal part, so money 0.99 and coins 100 give
                    // "Pay$0.99_Coins100.0".
                    String payString = "Pay$" + money + "_" + "Coins" + coins;
                    hashMap_pay.put(getPayCoinsEventKey(), payString);
                    UMGameAgent.onEvent(JewelMerge.sharedInstance(), getPayEventName(), hashMap_pay);
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * Same pattern for an item purchase. The price goes only to the agent, not into the event
     * string.
     */
    public static void payItem(final float money, final String itemName, final float price, final int orderNumber){
        JewelMerge activity = JewelMerge.sharedInstance();
        activity.runOnUiThread(new Runnable() {
            public void run() {
                try {
                    UMGameAgent.pay(money, itemName, orderNumber, price, 1);
                    HashMap<String, String> hashMap_pay = new HashMap<String, String>();
                    // Money 1.99, itemName "gem" and orderNumber 5 give "Pay$1.99_gem_5".
                    String payString = "Pay$" + money + "_" + itemName + "_" + orderNumber;
                    hashMap_pay.put(getPayItemsEventKey(), payString);
                    UMGameAgent.onEvent(JewelMerge.sharedInstance(), getPayEventName(), hashMap_pay);
                } catch (Exception e) {
                }
            }
        });
    }

    //set user level
    public static void  setUserLevel(final int level){
        // Passes level straight to the agent as the player level.
        JewelMerge activity = JewelMerge.sharedInstance();
        activity.runOnUiThread(new Runnable() {
            public void run() {
                try {
                    UMGameAgent.setPlayerLevel(level);
                } catch (Exception e) {}
            }
        });
    }


    //bonus
    public static native String getBonusCoinsEventKey();
    public static native String getBonusItemsEventKey();
    public static native String getBonusEventName();

    /**
     * Reports the coin bonus to the agent, then sends a bonus event naming amount and source.
     */
    public static void bonus(final float bonusCoins, final int bonusSource){
        JewelMerge activity = JewelMerge.sharedInstance();
        activity.runOnUiThread(new Runnable() {
            public void run() {
                try {
                    UMGameAgent.bonus(bonusCoins, bonusSource);
                    HashMap<String, String> hashMap = new HashMap<String, String>();
                    // bonusCoins 50 and bonusSource 2 give "Coins_50.0_From_2".
                    String eventString = "Coins_" + String.valueOf(bonusCoins) + "_From_" + String.valueOf(bonusSource);
                    hashMap.put(getBonusCoinsEventKey(), eventString);
                    UMGameAgent.onEvent(JewelMerge.sharedInstance(), getBonusEventName(), hashMap);
                } catch (Exception exp) {}
            }
        });
    }

    /**
     * The agent's bonus call is made once, but the items event is sent once per unit of
     * orderNumber with the same map.
     */
    public static void bonusItem(final String itemName, final float price, final int orderNumber, final int bonusSource){
        JewelMerge activity = JewelMerge.sharedInstance();
        activity.runOnUiThread(new Runnable() {
            public void run() {
                try {
                    UMGameAgent.bonus(itemName, orderNumber, price, bonusSource);
                    HashMap<String, String> hashMap = new HashMap<String, String>();
                    String eventString = "Items_" + itemName + "_From_" + String.valueOf(bonusSource);
                    hashMap.put(getBonusItemsEventKey(), eventString);
                    // Negative order counts become zero, so the loop below does not run. The agent
                    // call above has already been made by then. With orderNumber 3, three
                    // identical events are sent.
                    int count = orderNumber < 0 ? 0 : orderNumber;

                    while (count > 0) {
                        UMGameAgent.onEvent(JewelMerge.sharedInstance(), getBonusEventName(), hashMap);
                        count--;
                    }
                } catch (Exception exp) {}
            }
        });
    }

    //props
    public static native String getPropBuyEventKey();
    public static native String getPropEventName();
    /**
     * Reports the purchase to the agent, then repeats the prop event once per ordered unit with
     * the item name as value. An orderNumber of 0 or below sends no prop event.
     */
    public static void buy(final String itemName, final float price, final int orderNumber){
        JewelMerge activity = JewelMerge.sharedInstance();
        activity.runOnUiThread(new Runnable() {
            public void run() {
                try {
                    UMGameAgent.buy(itemName, orderNumber, price);
                    int count = orderNumber < 0 ? 0 : orderNumber;
                    HashMap<String, String> hashMap_prop= new HashMap<String, String>();
                    hashMap_prop.put(getPropBuyEventKey(), itemName);

                    while (count > 0) {
                        UMGameAgent.onEvent(JewelMerge.sharedInstance(), getPropEventName(), hashMap_prop);
                        count--;
                    }
                } catch (Exception e) {
                }
            }
        });
    }

    public static native String getPropUseEventKey();
    /**
     * Mirrors buy but uses the use key. Both share the native prop event name, so only the key
     * tells buying from using.
     */
    public static void use(final String itemName, final float price, final int orderNumber){
        JewelMerge activity = JewelMerge.sharedInstance();
        activity.runOnUiThread(new Runnable() {
            public void run() {
                try {
                    UMGameAgent.use(itemName, orderNumber, price);
                    int count = orderNumber < 0 ? 0 : orderNumber;
                    HashMap<String, String> hashMap_prop= new HashMap<String, String>();
                    hashMap_prop.put(getPropUseEventKey(), itemName);

                    while (count > 0) {
                        UMGameAgent.onEvent(JewelMerge.sharedInstance(), getPropEventName(), hashMap_prop);
                        count--;
                    }
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * Language code is checked first and country only refines it. So en/IN gives "India_En", hi/IN
     * gives "India_Hi", and any other unlisted language in IN gives "India". Anything unmatched,
     * or any exception, leaves "Other".
     */
    public static String getLanguageChannel() {
        String language = "Other";
        try {
            String countryCode = Locale.getDefault().getCountry();
            String languageCode = Locale.getDefault().getLanguage();

            // An empty country code, as for a language-only locale, matches no country test: en
            // then becomes "English" and zh becomes "Chinese".
            if(null != languageCode && null != countryCode){
                if (languageCode.equals("en")) {
                    if (countryCode.equals("IN")) {
                        language = "India_En";
                    }else if (countryCode.equals("ID")) {
                        language = "Indonesia_En";
                    }else{
                        language = "English";
                    }
                }else if (languageCode.equals("in")) {
                    language = "Indonesia";
                }else if (languageCode.equals("fr")) {
                    language = "French";
                }else if (languageCode.equals("it")) {
                    language = "Italian";
                }else if (languageCode.equals("de")) {
                    language = "German";
                }else if (languageCode.equals("es")) {
                    language = "Spanish";
                }else if (languageCode.equals("nl")) {
                    language = "Dutch";
                }else if (languageCode.equals("ru")) {
                    language = "Russian";
                }else if (languageCode.equals("ko")) {
                    language = "Korean";
                }else if (languageCode.equals("ja")) {
                    language = "Japanese";
                }else if (languageCode.equals("hu")) {
                    language = "Hungarian";
                }else if (languageCode.equals("pt")) {
                    language = "Portuguese";
                }else if (languageCode.equals("ar")) {
                    language = "Arabic";
                }else if (languageCode.equals("vi")) {
                    language = "Vietnamese";
                }else if (languageCode.equals("th")) {
                    language = "Thai";
                }else if (languageCode.equals("zh")) {
                    // Only the countries TW, HK and MO map zh to "Chinese_TW"; any other country,
                    // including none, gives "Chinese".
                    if ((countryCode.equals("TW")) || (countryCode.equals("HK"))
                            || (countryCode.equals("MO"))) {
                        language = "Chinese_TW";
                    } else {
                        language = "Chinese";
                    }
                }else if(countryCode.equals("IN")){
                    if (languageCode.equals("hi")) {
                        language = "India_Hi";
                    } else {
                        language = "India"; 
                    }
                }
            }

        } catch (Exception e) {
            language = "Other";
        }
        return language;
    }

    public static native String getUmengAppID();


}
