// Stand-in for the share service's platform list: the platforms MyLinkActvity offers.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
	QQ, QZONE, WEIXIN, WEIXIN_CIRCLE
}
