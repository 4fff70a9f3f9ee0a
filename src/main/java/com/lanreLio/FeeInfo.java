/*
 * Parses the fee XML with a pull parser into an app id and a list of FeeItem, which are then
 * looked up by id and price. Only start tags are acted on; every other event and element is
 * skipped.
 */
package com.lanreLio;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/** 计费文件: <feedata appid=".."><item id=".." price="分" code=".." desc=".."/>...</feedata> */
public class FeeInfo {
	public static class FeeItem {
		private final int id;
		private final int price;
		private final String code;
		private final String desc;

		FeeItem(int id, int price, String code, String desc) {
			this.id = id;
			this.price = price;
			this.code = code;
			this.desc = desc;
		}

		public String getCode() {
			return code;
		}

		public String getDesc() {
			return desc;
		}
	}

	private String appId;
	private final List<FeeItem> items = new ArrayList<FeeItem>();

	static FeeInfo parse(InputStream in) throws Exception {
		FeeInfo info = new FeeInfo();
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(in, "UTF-8");
		// next moves one event at a time until the document ends, and a malformed document throws
		// out of parse.
		for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
			if (event != XmlPullParser.START_TAG)
				continue;
			// If several feedata tags appear, the appid of the last one wins.
			if ("feedata".equals(parser.getName())) {
				info.appId = parser.getAttributeValue(null, "appid");
			} else if ("item".equals(parser.getName())) {
				// A missing or non-numeric id or price makes parseInt throw, which aborts the
				// whole parse instead of skipping that item.
				info.items.add(new FeeItem(Integer.parseInt(parser.getAttributeValue(null, "id")),
						Integer.parseInt(parser.getAttributeValue(null, "price")),
						parser.getAttributeValue(null, "code"), parser.getAttributeValue(null, "desc")));
			}
		}
		return info;
	}

	public String getAppId() {
		return appId;
	}

	/** 编号与价格都相符的计费点,没有时为 null */
	public FeeItem getFeeItem(int id, int price) {
		// A linear scan that returns the first match, so of two items with the same id and price,
		// the one earlier in the file wins. The price must equal the file's value exactly, in the
		// same unit.
		for (FeeItem item : items) {
			if (item.id == id && item.price == price)
				return item;
		}
		return null;
	}
}
