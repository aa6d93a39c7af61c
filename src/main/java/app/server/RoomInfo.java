/*
 * Builds a list of rooms, each a number and name pair, from an XML result whose
 * /ReturnList/Data/Row nodes carry roomno and roomName attributes.
 */
package app.server;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Node;

import telvebex.model.system.ActionWith;

import app.util2.XmlHelper;

public class RoomInfo {
	
	private String no;
	private String name;
	
	public void setNo(String no) {
		this.no = no;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
	
	public String getNo() {
		return no;
	}

	public static List<RoomInfo> parseRoomInfo(String rsltText, String roomNo, String roomName) {
		final List<RoomInfo> roomInfos = new ArrayList<RoomInfo>();
		// The given room goes first only when both its number and name are non-null; rows from the
		// XML follow, one entry per row, with no duplicate check.
		if (roomNo != null && roomName != null) {
			RoomInfo roomInfo = new RoomInfo();
			roomInfo.setNo(roomNo);
			roomInfo.setName(roomName);
			roomInfos.add(roomInfo);
		}

		final XmlHelper xmlHelper = new XmlHelper();
		xmlHelper.init(rsltText);
		xmlHelper.parseNodeListByXPath("/ReturnList/Data/Row", new ActionWith<Node>() {
			
			@Override
			public void doAction(Node node) {
				RoomInfo roomInfo = new RoomInfo();
				roomInfo.setNo(xmlHelper.getNodeAttrVal(node, "roomno"));
				roomInfo.setName(xmlHelper.getNodeAttrVal(node, "roomName"));

				roomInfos.add(roomInfo);
			}
		});
		
		return roomInfos;
	}

}
