/*
 * Tests the ad bridge as the engine sees it. Each AdsManage call carries an index, and each test
 * checks the callbackResult(index, status, message) that reaches the engine through
 * Game.lastEngine or Game.engine. The tests cover the rewarded-ad show and reload cycle, a close
 * before the reward, impression data, segment mapping and consent.
 */
package com.zentetia.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.unity3d.mediation.LevelPlayAdInfo;
import com.unity3d.mediation.rewarded.LevelPlayRewardedAdListener;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    private GameActivity game;

    @Before
    public void startGame() {
        game = Game.start();
    }

    @Test
    public void rewardedAdIsShownAndRewardedThenMustLoadAgain() {
        AdsManage.initAdSDK("player-1");
        assertTrue(AdsManage.isReady("RewardedAD"));
        assertFalse(AdsManage.isReady("InterstitialAD"));

        // Showing uses up the loaded ad: the close reports status 1 for index 21, and the ad stays
        // unready until loadAd runs, so the show at 22 fails with status 0.
        AdsManage.showAd("RewardedAD", 21);
        assertEquals("AdsManage.callbackResult(21, 1, onRewardedVideoAdClosed)", Game.lastEngine());
        assertFalse(AdsManage.isReady("RewardedAD"));

        AdsManage.showAd("RewardedAD", 22);
        assertEquals("AdsManage.callbackResult(22, 0, onRewardedVideoAdShowFailed)", Game.lastEngine());
        AdsManage.loadAd("RewardedAD", "unit", 23);
        assertTrue(AdsManage.isReady("RewardedAD"));
    }

    @Test
    public void adClosedBeforeItsRewardGivesNoReward() throws Exception {
        AdsManage.initAdSDK("player-1");
        // The listener is read by reflection from the rewarded ad's private field, so the test can
        // fire a display and a close with no reward between them.
        Field listenerField = AdsManage.mRewardedAd.getClass().getDeclaredField("listener");
        listenerField.setAccessible(true);
        LevelPlayRewardedAdListener listener = (LevelPlayRewardedAdListener) listenerField.get(AdsManage.mRewardedAd);
        // showAdIndex is set by hand because no showAd call is made here, and it is the index the
        // close callback reports.
        Game.setStatic(AdsManage.class, "showAdIndex", 24L);

        listener.onAdDisplayed(new LevelPlayAdInfo());
        listener.onAdClosed(new LevelPlayAdInfo());
        // Status 0 marks a close without a reward; in the first test the close reported 1.
        assertEquals("AdsManage.callbackResult(24, 0, onRewardedVideoAdClosed)", Game.lastEngine());
    }

    @Test
    public void impressionsGoToTheirIndex() {
        AdsManage.setImpressionDataCallback(31);
        AdsManage.initAdSDK("player-1");
        AdsManage.showAd("RewardedAD", 32);

        // The impression goes to index 31 from setImpressionDataCallback, not to the show index
        // 32, and its JSON names rewarded_video.
        assertTrue(Game.engine().stream().anyMatch(result ->
                result.startsWith("AdsManage.callbackResult(31, 1, {") && result.contains("rewarded_video")));
    }

    @Test
    public void segmentKeysAreMappedAndTheNameReported() {
        AdsManage.initSegmentByJson("{\"age\":30,\"level\":12,\"iapTotal\":4.5,\"paying\":true,\"gender\":2,"
                + "\"createDate\":1700000000,\"segmentName\":\"whales\",\"vip\":3}", 41);
        assertEquals("AdsManage.callbackResult(41, 1, whales)", Game.lastEngine());
        List<String> segments = Game.log("IronSource");
        // Known keys are renamed, so paying becomes isPaying, gender 2 becomes female, and unknown
        // keys get a custom_ prefix. The callback returns segmentName with status 1.
        assertEquals("setSegment whales {age=30, level=12, iapTotal=4.5, isPaying=true, gender=female, "
                + "userCreationDate=1700000000, custom_vip=3}", segments.get(segments.size() - 1));

        AdsManage.initSegmentByJson("{\"gender\":1}", 42);
        // Without a segmentName the callback has status 0 and an empty name, yet the segment is
        // still set, with gender 1 mapped to male.
        assertEquals("AdsManage.callbackResult(42, 0, )", Game.lastEngine());
        assertTrue(Game.log("IronSource").get(1).endsWith("{gender=male}"));

        AdsManage.initSegmentByJson("{\"age\":\"old\"}", 43);
        AdsManage.initSegmentByJson("{not json", 44);
        // A non-numeric age and text that is not JSON produce no callback, so the last one is
        // still index 42's.
        assertEquals("AdsManage.callbackResult(42, 0, )", Game.lastEngine());
    }

    @Test
    public void consentIsGatheredWithoutError() {
        Object[] outcome = {"not called"};
        // outcome starts non-null, so assertNull proves that the callback ran and passed a null
        // error.
        AdsManage.getInstance().gatherConsent(game, error -> outcome[0] = error);
        assertNull(outcome[0]);
    }
}
