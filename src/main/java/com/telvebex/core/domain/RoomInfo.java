/*
 * Holds a room's number and name, sends the room-list request and reads the XML reply into
 * RoomInfo objects. getRoomInfo only posts the command built by SKZLCommandMaker, and the reply
 * goes to responseHandler. parseRoomInfo is the separate step that reads such reply text.
 */
package com.telvebex.core.domain;

import android.content.Context;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.telvebex.core.command.SKZLCommandMaker;
import com.telvebex.core.net.CommandHttpHelper;
import com.telvebex.core.utils.XmlUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

public class RoomInfo {

	private String no;
	private String name;

	public String getNo() {
		return no;
	}
	public void setNo(String no) {
		this.no = no;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}


	public static void getRoomInfo(String account, String password, Context context, AsyncHttpResponseHandler responseHandler) {
		CommandHttpHelper.startPostRequest(context, SKZLCommandMaker.getRoomInfoCommand(context, account, password).toCommandString(), responseHandler);
	}


	/**
	 * Adds a fixed first entry made from constant strings, then one entry per Row under Data,
	 * using its roomno and roomName attributes. Exceptions are swallowed and the list built so far
	 * is returned. Unparsable text or a missing Data element gives an empty list, since both fail
	 * before the fixed entry is added.
	 */
	public static List<RoomInfo> parseRoomInfo(String result) {
		List<RoomInfo> list=new ArrayList<RoomInfo>();
		try {
			Document doc = DocumentHelper.parseText(result);

			Element po = doc.getRootElement();
			List rowlists = po.element("Data").elements("Row");

			RoomInfo roomInfo = new RoomInfo();
			roomInfo.setNo("全部");
			roomInfo.setName("桌台");
			list.add(roomInfo);

			Iterator it = rowlists.iterator();

			while (it.hasNext()) {
				Element ele = (Element) it.next();
				RoomInfo roomInfoItem=new RoomInfo();
				roomInfoItem.setNo(XmlUtil.getElementAttributeText(ele, "roomno"));
				roomInfoItem.setName(XmlUtil.getElementAttributeText(ele, "roomName"));
				list.add(roomInfoItem);
			}
		} catch (Exception e) {
		}
		return list;
	}

}
