/*
 * Takes all WeChat callback handling unchanged from AbsWXCallbackActivity.
 */
package io.dcloud.game.song.wxapi;

import io.dcloud.feature.oauth.weixin.AbsWXCallbackActivity;

public class WXEntryActivity extends AbsWXCallbackActivity {
}
