/*
 * Holds a reply whose data list carries White rows of ten numbered phone fields. A static
 * parseContacts turns one row into ten Contact objects for a device.
 */
package com.lanlerio.securitysdk.response;

import com.lanlerio.aqsh.data.entity.Contact;

import java.util.ArrayList;
import java.util.List;

public class FindWhiteInfoResponse extends BaseResponse {
	
	public List<White> data;
	
	public class White{
		public long id;
		
		public String white1;
		
		public String white2;
		
		public String white3;
		
		public String white4;
		
		public String white5;
		
		public String white6;
		
		public String white7;
		
		public String white8;
		
		public String white9;
		
		public String white10;
	}
	
	/**
	 * Each whiteN becomes the phone of the Nth contact. No name or serial number is set, so those
	 * fields keep whatever a new Contact holds.
	 */
	public static List<Contact> parseContacts(White white, int contact_type, String deviceId){
		// A null row gives null, not an empty list.
		if(white == null){
			return null;
		}
		
		List<Contact> list = new ArrayList<>(15);
		
		Contact contact1 = new Contact();
		contact1.phone = white.white1;
		contact1.type = contact_type;
		contact1.did = deviceId;
		list.add(contact1);
		
		// The type is left unset here; the loop below fills it in for every entry.
		Contact contact2 = new Contact();
		contact2.phone = white.white2;
		contact2.did = deviceId;
		list.add(contact2);
		
		Contact contact3 = new Contact();
		contact3.phone = white.white3;
		contact3.did = deviceId;
		list.add(contact3);
		
		Contact contact4 = new Contact();
		contact4.phone = white.white4;
		contact4.did = deviceId;
		list.add(contact4);
		
		Contact contact5 = new Contact();
		contact5.phone = white.white5;
		contact5.did = deviceId;
		list.add(contact5);
		
		Contact contact6 = new Contact();
		contact6.phone = white.white6;
		contact6.did = deviceId;
		list.add(contact6);
		
		Contact contact7 = new Contact();
		contact7.phone = white.white7;
		contact7.did = deviceId;
		list.add(contact7);
		
		Contact contact8 = new Contact();
		contact8.phone = white.white8;
		contact8.did = deviceId;
		list.add(contact8);
		
		Contact contact9 = new Contact();
		contact9.phone = white.white9;
		contact9.did = deviceId;
		list.add(contact9);
		
		Contact contact10 = new Contact();
		contact10.phone = white.white10;
		contact10.did = deviceId;
		list.add(contact10);
		
		// Stamps the contact type on all ten entries, so the first entry's earlier assignment is
		// simply repeated.
		for(Contact contact : list){
			contact.type = contact_type;
		}
		
		return list;
		
	}
}
