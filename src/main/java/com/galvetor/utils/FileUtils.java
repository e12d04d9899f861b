/*
 * Builds file paths under the external storage directory in a folder named after the app's
 * package, and copies, moves and deletes files and folders there with plain byte streams. Path
 * builders return strings only and create nothing on disk. clearCachFile removes the same
 * PicFolder directory that getAlbumPicPath writes into. The synchronized static methods share the
 * class lock, so two of them never run at the same time. cotyFolder and the instance method
 * createNewFile are not synchronized.
 */
package com.galvetor.utils;

import android.os.Environment;
import android.util.Log;

import com.galvetor.jfr.MyApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileUtils {

	public static String TAG="FileHelper";

	/**
	 * 得到相册图片存储的路径。
	 * 
	 * @return
	 */
	public synchronized static String getAlbumPicPath(String picitem) {
		// For picitem "3" the result is <external storage>/<package name>/PicFolder/img3.jpg.
		StringBuilder sb = new StringBuilder();
		sb.append(Environment.getExternalStorageDirectory().getAbsolutePath())
				.append("/")
				.append(MyApplication.getInstance().getPackageName())

				.append("/PicFolder/")
				.append("img").append(picitem).append(".jpg");
		return sb.toString();
	}

	public synchronized static String getWorkPicPath(String workid,
			String picitem) {
		// Gives <external storage>/<package name>/<workid>/img<picitem>.yy, with one directory for
		// each work id.
		StringBuilder sb = new StringBuilder();
		sb.append(Environment.getExternalStorageDirectory().getAbsolutePath())
				.append("/").append(MyApplication.getInstance().getPackageName())
				.append("/").append(workid).append("/").append("img")
				.append(picitem).append(".yy");
		return sb.toString();
	}

	public synchronized static void clearCachFile() {
		// Targets the same PicFolder directory that getAlbumPicPath uses, so every album picture
		// is removed along with the folder.
		StringBuilder sb = new StringBuilder();
		sb.append(Environment.getExternalStorageDirectory().getAbsolutePath())
				.append("/")
				.append(MyApplication.getInstance().getPackageName())

				.append("/PicFolder/");
		File folder = new File(sb.toString());
		deleteFolder(folder);
	}

	/**
	 * Deletes depth-first, because File.delete fails on a directory that still has entries.
	 * listFiles returns null for a path that is unreadable or does not exist, and then only the
	 * final delete is tried. Every delete result is ignored.
	 */
	private static void deleteFolder(File file) {

		if (file.isFile()) {
			file.delete();

		} else {
			File[] files = file.listFiles();

			if (files != null && files.length != 0) {
				for (File f : files) {
					deleteFolder(f);
				}
			}
			file.delete();
		}
	}

	public synchronized static boolean copyFileToNewFile(String oldfilepath,
			String newfilepath) {

		// Removes every occurrence of the text "file///" before the string is used as a path.
		oldfilepath = oldfilepath.replace("file///", "");
		File oldfile = new File(oldfilepath);
		boolean issavefile = false;
		// A missing source returns false and leaves the destination untouched.
		if (oldfile.exists()) {
			File newfile = new File(newfilepath);
			if (newfile.exists())
				newfile.delete();
			try {
				// newfilepath must have a parent, because getParentFile returns null for a bare
				// name.
				newfile.getParentFile().mkdirs();
				newfile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
				return issavefile;
			}
			try {
				FileInputStream oldinstream = new FileInputStream(oldfile);
				FileOutputStream newout = new FileOutputStream(newfilepath);
				int readcount = 0;
				byte[] buffer = new byte[1024];
				// Reads up to 1024 bytes at a time and writes only readcount bytes, so the last
				// partial block is not padded.
				while ((readcount = oldinstream.read(buffer, 0, 1024)) != -1) {

					newout.write(buffer, 0, readcount);
				}
				// The loop ends only when read returns -1, so this branch runs whenever the copy
				// finishes without an exception.
				if (readcount == -1) {

					oldinstream.close();
					newout.close();
					issavefile =  true;
				}

			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

		}
		return issavefile;
	}

	/**
	 * Moves rather than copies: each file is deleted from the source once its copy completes. A
	 * child's destination is its path with oldfolder removed, put after newfolder. For example,
	 * oldfolder /a/src, child /a/src/x/y.jpg and newfolder /b/dst give /b/dst/x/y.jpg.
	 */
	public static boolean cotyFolder(String oldfolder, String newfolder) {

		File oldfile = new File(oldfolder);
		if (!oldfile.exists())
			return false;
		if (oldfile.isDirectory()) {
			File[] files = oldfile.listFiles();
			for (File file : files) {
				cotyFolder(file.getAbsolutePath(),
						newfolder + file.getAbsolutePath().replace(oldfolder, ""));
			}
			// The directory deletes, and the move counts, only once every child has moved.
			return oldfile.delete();
		} else {
			File newfile = new File(newfolder);
			// Any existing destination file is replaced. The source file is deleted only after the
			// whole copy at the close below.
			newfile.delete();
			newfile.getParentFile().mkdirs();
			try {
				newfile.createNewFile();
				FileInputStream oldinstream = new FileInputStream(oldfile);
				FileOutputStream newout = new FileOutputStream(newfile);
				int readcount = 0;
				byte[] buffer = new byte[10240];
				while ((readcount = oldinstream.read(buffer, 0, 1024)) != -1) {
					newout.write(buffer, 0, readcount);
				}
				if (readcount == -1) {
					oldinstream.close();

					newout.close();
					oldfile.delete();
					return true;
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

		}
		return false;
	}

	/**
	 * Unlike the String version, this one creates no parent directories and does not strip
	 * "file///". If the parent is missing, createNewFile throws and false is returned.
	 */
	public synchronized static boolean copyFileToNewFile(File oldfile,
			File newfile) {

		boolean issavefile = false;
		if (oldfile.exists()) {
			if (newfile.exists())
				newfile.delete();
			try {
				newfile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
				return issavefile;
			}
			try {
				FileInputStream oldinstream = new FileInputStream(oldfile);
				FileOutputStream newout = new FileOutputStream(newfile);
				int readcount = 0;
				byte[] buffer = new byte[1024];
				while ((readcount = oldinstream.read(buffer, 0, 1024)) != -1) {

					newout.write(buffer, 0, readcount);
				}
				if (readcount == -1) {

					oldinstream.close();
					newout.close();
					issavefile =  true;
				}

			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

		}
		return issavefile;
	}

	/*
	 * 删除的文件   
	 */
	public synchronized static void deleteFile(String path) {
		
		// A null path returns without logging. Otherwise the log tag records one of three
		// outcomes: the file existed and was deleted, it existed but was not deleted, or it did
		// not exist.
		if (path == null)
			return;
		File file = new File(path);
		if (file.exists()) {
			if (file.delete()) {
				Log.d("删除文件 存在  成功", path);
			} else
				Log.d("删除文件 存在  失败", path);
		} else {
			Log.d("删除文件 不存在", path);
		}
	}

	/**
	 * 创建 文件
	 * 
	 * @param file
	 */
	public boolean createNewFile(File file) {
		// This is an instance method, unlike the rest, so it needs a FileUtils object. An
		// IOException, such as one from a missing parent directory, yields false.
		boolean issavefile = false;
		try {
			// Creates the file itself, and returns false if it already exists.
			issavefile = file.createNewFile();

		} catch (IOException e) {
			e.printStackTrace();
		}
		return issavefile;
	}
}
