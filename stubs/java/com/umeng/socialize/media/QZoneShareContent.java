// Stand-in for the Umeng social SDK's QZoneShareContent (what is shared to Qzone).
package com.umeng.socialize.media;

public class QZoneShareContent extends BaseShareContent {
}
