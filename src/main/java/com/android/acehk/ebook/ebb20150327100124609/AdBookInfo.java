/*
 * Plain data holder for one listed book: an identifier plus text fields for name, author, cover
 * link, publication time, description, publisher, download link, download count, price, size and
 * uploader. Every value except the id is kept as a String, so counts, prices and sizes arrive and
 * leave exactly as supplied, with no parsing or validation. The fields are package-private, so
 * classes in this package can also read them directly without the accessors.
 */
package com.android.acehk.ebook.ebb20150327100124609;

public class AdBookInfo {
	long id;
	String bookName;
	String bookAuthor;
	String bookCoverUrl;
	String pbTime;
	String bookDes;
	String publisher;
	String downloadUrl;
	String downloadCount;
	String price;
	String bookSize;
	String uploader;

	public long getId() {
		return id;
	}

	/**
	 * The parameter is a boxed Long that is unboxed into the primitive field, so passing null
	 * throws NullPointerException.
	 */
	public void setId(Long id) {
		this.id = id;
	}

	public String getBookname() {
		return bookName;
	}

	public void setBookname(String bookname) {
		this.bookName = bookname;
	}

	public String getBookauthor() {
		return bookAuthor;
	}

	public void setBookauthor(String bookauthor) {
		this.bookAuthor = bookauthor;
	}

	public String getBookCoverUrl() {
		return bookCoverUrl;
	}

	public void setBookCoverUrl(String bookcover) {
		this.bookCoverUrl = bookcover;
	}

	public String getPbTime() {
		return pbTime;
	}

	public void setPbTime(String pbTime) {
		this.pbTime = pbTime;
	}

	/**
	 * Accessor names do not always match their fields: this pair reads and writes bookDes.
	 */
	public String getBookDetails() {
		return bookDes;
	}

	public void setBookDetails(String bookDes) {
		this.bookDes = bookDes;
	}

	public String getBookPublisher() {
		return publisher;
	}

	public void setBookPublisher(String publisher) {
		this.publisher = publisher;
	}

	public String getBookDownloadUrl() {
		return downloadUrl;
	}

	public void setBookDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}

	public String getBookDownloadCount() {
		return downloadCount;
	}

	public void setBookDownloadCount(String downloadCount) {
		this.downloadCount = downloadCount;
	}

	public String getBookPrice() {
		return price;
	}

	public void setBookPrice(String price) {
		this.price = price;
	}

	public String getBookSize() {
		return bookSize;
	}

	public void setBookSize(String bookSize) {
		this.bookSize = bookSize;
	}

	public String getBookUploader() {
		return uploader;
	}

	public void setBookUploader(String uploader) {
		this.uploader = uploader;
	}
}
