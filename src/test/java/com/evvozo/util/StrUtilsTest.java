package com.evvozo.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

/** The course QR code carries "downloadUrl?{json}"; the scan hands on the JSON part. */
public class StrUtilsTest {

	@Test
	public void getJsonStrCutsTheFirstObjectOutOfAQrText() {
		assertEquals("{\"id\":12,\"code\":\"AB12CD\"}",
				StrUtils.getJsonStr("http://host/download?{\"id\":12,\"code\":\"AB12CD\"}"));
		assertNull(StrUtils.getJsonStr("http://host/download"));
		assertNull(StrUtils.getJsonStr(""));
	}
}
