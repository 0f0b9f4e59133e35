/*
 * Decodes news headlines from binary block 21 of a NewInfoResponse into NewsPacakge21 objects. The
 * block starts with a record count, followed by fixed-layout records that are read in sequence
 * with StructResponse.
 */
package com.elveza.android.fund.network.resp;

import com.elveza.android.fund.network.bean.NewsPacakge21;
import com.elveza.android.network.http.NewInfoResponse;
import com.elveza.android.network.http.ResponseInterface;
import com.elveza.android.network.http.StructResponse;

import java.util.ArrayList;
import java.util.List;

public class RespNews21 {
	public static List<NewsPacakge21> getNewsPackage21(ResponseInterface response) {
		// The cast requires the response to be a NewInfoResponse; any other type throws
		// ClassCastException.
		NewInfoResponse resp = (NewInfoResponse) response;
		System.out.println("新闻内容>>>>>>>>>" + resp.toString());
		byte[] tmp = resp.getData(21);
		List<NewsPacakge21> result = new ArrayList<NewsPacakge21>();
		System.out.println("tmp>>>>>>>" + (tmp == null));
		if (tmp != null) {
			StructResponse sin = new StructResponse(tmp);

			int recordCount = sin.readInt();
			// Stops at the declared count or once no bytes remain, whichever comes first.
			for (int i = 0; i < recordCount && sin.getAvailable() > 0; i++) {
				long fileId = sin.readLong();
				String myStockString = sin.readStock();
				// Title, source and author occupy 60, 30 and 30 bytes in GB2312; trim removes
				// padding around the decoded text.
				String title = sin.readStringFromByteArray(60, "gb2312").trim();
				String res = sin.readStringFromByteArray(30, "gb2312").trim();
				String author = sin.readStringFromByteArray(30, "gb2312").trim();
				int pubDate = sin.readInt();
				int pubTime = sin.readInt();
				int vis = sin.readByte();
				NewsPacakge21 pacakge21 = new NewsPacakge21();
				pacakge21.setFileId(fileId);
				pacakge21.setStockString(myStockString);
				pacakge21.setTitle(title);
				pacakge21.setRes(res);
				pacakge21.setAuthor(author);
				pacakge21.setPubDate(pubDate);
				pacakge21.setPubTime(pubTime);
				pacakge21.setVisible(vis);
				result.add(pacakge21);

			}
			return result;
		}
		// An empty list is returned when block 21 is absent.
		return result;
	}
}
