/*
 * Holds a reply whose data list carries Tel rows, each with up to fifteen numbered phone and name
 * pairs. The static parseContacts turns one row into Contact objects, giving pair n the serial
 * number n. It also stamps the caller's contact type and device id on every entry. The max_count
 * argument decides whether pairs eleven to fifteen are read at all.
 */
package com.lanlerio.securitysdk.response;

import com.lanlerio.aqsh.data.entity.Contact;

import java.util.ArrayList;
import java.util.List;

public class FindTelResponse extends BaseResponse {
    
	public List<Tel> data;
	
	
	/**
	 * Field telN pairs with nameN; the shared digit links a number to its name and to serial
	 * number N in parseContacts.
	 */
	public class Tel{
		public long id;
		public String tel1;
		public String tel2;
		public String tel3;
		public String tel4;
		public String tel5;
		public String tel6;
		public String tel7;
		public String tel8;
		public String tel9;
		public String tel10;
		
		public String tel11;
		public String tel12;
		public String tel13;
		public String tel14;
		public String tel15;
		
		
		public String name1;
		public String name2;
		public String name3;
		public String name4;
		public String name5;
		public String name6;
		public String name7;
		public String name8;
		public String name9;
		public String name10;
		
		public String name11;
		public String name12;
		public String name13;
		public String name14;
		public String name15;
	}
	
	
	/**
	 * Builds the list in serial order with one Contact per slot, even when a slot's phone or name
	 * is null, so empty slots still produce entries.
	 */
	public static List<Contact> parseContacts(Tel tel, int contact_type, String deviceId,int max_count){
		// A missing row gives null rather than an empty list, so callers must check the result
		// before iterating.
		if(tel == null){
			return null;
		}
		
		// Reserves room for fifteen entries up front, the most this method can add.
		List<Contact> list = new ArrayList<>(15);
		
		// Slots one to ten are copied whatever max_count is.
		Contact contact1 = new Contact();
		contact1.snum = 1;
		contact1.name = tel.name1;
		contact1.phone = tel.tel1;
		contact1.type = contact_type;
		contact1.did= deviceId;
		list.add(contact1);
		
		Contact contact2 = new Contact();
		contact2.snum = 2;
		contact2.name = tel.name2;
		contact2.phone = tel.tel2;
		contact2.type = contact_type;
		contact2.did= deviceId;
		list.add(contact2);
		
		Contact contact3 = new Contact();
		contact3.snum = 3;
		contact3.name = tel.name3;
		contact3.phone = tel.tel3;
		contact3.type = contact_type;
		contact3.did= deviceId;
		list.add(contact3);
		
		Contact contact4 = new Contact();
		contact4.snum = 4;
		contact4.name = tel.name4;
		contact4.phone = tel.tel4;
		contact4.type = contact_type;
		contact4.did= deviceId;
		list.add(contact4);
		
		Contact contact5 = new Contact();
		contact5.snum = 5;
		contact5.name = tel.name5;
		contact5.phone = tel.tel5;
		contact5.type = contact_type;
		contact5.did= deviceId;
		list.add(contact5);
		
		Contact contact6 = new Contact();
		contact6.snum = 6;
		contact6.name = tel.name6;
		contact6.phone = tel.tel6;
		contact6.type = contact_type;
		contact6.did= deviceId;
		list.add(contact6);
		
		Contact contact7 = new Contact();
		contact7.snum = 7;
		contact7.name = tel.name7;
		contact7.phone = tel.tel7;
		contact7.type = contact_type;
		contact7.did= deviceId;
		list.add(contact7);
		
		Contact contact8 = new Contact();
		contact8.snum = 8;
		contact8.name = tel.name8;
		contact8.phone = tel.tel8;
		contact8.type = contact_type;
		contact8.did= deviceId;
		list.add(contact8);
		
		Contact contact9 = new Contact();
		contact9.snum = 9;
		contact9.name = tel.name9;
		contact9.phone = tel.tel9;
		contact9.type = contact_type;
		contact9.did= deviceId;
		list.add(contact9);
		
		Contact contact10 = new Contact();
		contact10.snum = 10;
		contact10.name = tel.name10;
		contact10.phone = tel.tel10;
		contact10.type = contact_type;
		contact10.did= deviceId;
		list.add(contact10);
		
		// Only the exact value 15 adds slots eleven to fifteen. A max_count of 15 gives fifteen
		// contacts, while 10, 12 or 20 all give ten.
		if(max_count==15){
			Contact contact11 = new Contact();
			contact11.snum = 11;
			contact11.name = tel.name11;
			contact11.phone = tel.tel11;
			contact11.type = contact_type;
			contact11.did= deviceId;
			list.add(contact11);
			
			Contact contact12 = new Contact();
			contact12.snum = 12;
			contact12.name = tel.name12;
			contact12.phone = tel.tel12;
			contact12.type = contact_type;
			contact12.did= deviceId;
			list.add(contact12);
			
			Contact contact13 = new Contact();
			contact13.snum = 13;
			contact13.name = tel.name13;
			contact13.phone = tel.tel13;
			contact13.type = contact_type;
			contact13.did= deviceId;
			list.add(contact13);
			
			Contact contact14 = new Contact();
			contact14.snum = 14;
			contact14.name = tel.name14;
			contact14.phone = tel.tel14;
			contact14.type = contact_type;
			contact14.did= deviceId;
			list.add(contact14);
			
			Contact contact15 = new Contact();
			contact15.snum = 15;
			contact15.name = tel.name15;
			contact15.phone = tel.tel15;
			contact15.type = contact_type;
			contact15.did= deviceId;
			list.add(contact15);
		}
		
		// A new list is built on each call; its Contact objects share the row's string references.
		return list;
		
	}
	
}
