/*
 * ActiveAndroid row in t_advertisement that holds an image reference, a link and a local value,
 * exposed through getters and setters over private columns.
 */
package com.lanlerio.aqsh.data.entity;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

@Table(name = "t_advertisement")
public class Advertisement extends Model {

	public String getLocal() {
		return local;
	}

	public String getPic() {
		return pic;
	}

	public String getUrl() {
		return url;
	}

	public void setLocal(String local) {
		this.local = local;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	/**
	 * Column names match the field names, so renaming a column changes the stored schema.
	 */
	@Column(name = "pic")
	private String pic;

	@Column(name = "url")
	private String url;

	@Column(name = "local")
	private String local;

	
}
