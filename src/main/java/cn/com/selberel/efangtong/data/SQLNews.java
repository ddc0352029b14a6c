/*
 * Holds one saved news item as plain fields, filled one column at a time through the setters and
 * read back through the getters. Nothing runs on construction, so any field that is never set
 * stays 0 or null.
 */
package cn.com.selberel.efangtong.data;

/**
 * 收藏的资讯：SQLHandle 从 COLLECT 表读出的一行
 */
public class SQLNews {

	private int id;
	private String type;
	private String title;
	private String text;
	/**
	 * Timestamp kept as a String; nothing here parses it or checks its format.
	 */
	private String update_at;
	private String images;
	private String source;
	private int comment;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getUpdate_at() {
		return update_at;
	}

	public void setUpdate_at(String update_at) {
		this.update_at = update_at;
	}

	public void setImages(String images) {
		this.images = images;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public void setComment(int comment) {
		this.comment = comment;
	}
}
