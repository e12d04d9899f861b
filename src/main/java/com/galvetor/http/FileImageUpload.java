/*
 * Sends one prepared picture to the server as a multipart POST, with the goods id, user id and
 * sort position as text fields ahead of the file part, and returns the reply body. The request
 * runs on the calling thread, and any exception, including a non-200 status raised by
 * HttpClient.readBody, yields null.
 */
package com.galvetor.http;

import com.galvetor.utils.FileUtils;
import com.galvetor.work.Works;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** 作品图片上传（multipart/form-data），在调用者线程同步执行 */
public class FileImageUpload {
	private static final String BOUNDARY = "----galvetorUploadBoundary";

	/** 上传第index张处理后的图片；返回服务器回复，失败返回null */
	public String uploadImg(Works works, String name, int index, String goodsId, String userid) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(HttpClient.baseUrl() + "/Goods/upload").openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(60000);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
			OutputStream out = conn.getOutputStream();
			// The sort field is the zero-based index while the file comes from album picture
			// index+1, so index 0 sends picture "1" with sort "0".
			String fields = field("goods_id", goodsId) + field("user_id", userid) + field("sort", index + "")
					+ "--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"" + name
					+ ".jpg\"\r\nContent-Type: image/jpeg\r\n\r\n";
			out.write(fields.getBytes("UTF-8"));
			InputStream in = new FileInputStream(FileUtils.getAlbumPicPath((index + 1) + ""));
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) > 0;)
				out.write(buf, 0, n);
			in.close();
			// The closing boundary, with its trailing "--", marks the end of the multipart body.
			out.write(("\r\n--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
			out.close();
			String result = HttpClient.readBody(conn);
			conn.disconnect();
			return result;
		} catch (Exception e) {
			return null;
		}
	}

	private String field(String name, String value) {
		return "--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + name + "\"\r\n\r\n"
				+ (value == null ? "" : value) + "\r\n";
	}
}
