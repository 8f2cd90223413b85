/*
 * Maps a multipart subtype name to the integer code that MultiPartClient passes to
 * initMultipartparser. Matching ignores case and surrounding whitespace, and any unknown name
 * returns -1.
 */
package talbevan.com.ipcam.audio;

import java.util.Locale;

public class MultiPartSubType {
	public int MP_SubType(String content_type) {
		// Example: " X-Mixed-Replace " becomes "x-mixed-replace" and maps to 8.
		String type = content_type.toLowerCase(Locale.getDefault()).trim();
		int mpsubtype = -1;
		if (type.equalsIgnoreCase("mixed")) {
			mpsubtype = MP_SUBTYPE.MP_SUBTYPE_MIXED.getValue();
		}
		if (type.equalsIgnoreCase("digest")) {
			mpsubtype = MP_SUBTYPE.MP_SUBTYPE_DIGEST.getValue();
		}
		if (type.equalsIgnoreCase("alternative")) {
			mpsubtype = MP_SUBTYPE.MP_SUBTYPE_ALTERNATIVE.getValue();
		}
		if (type.equalsIgnoreCase("related")) {
			mpsubtype = MP_SUBTYPE.MP_SUBTYPE_RELATED.getValue();
		}
		if (type.equalsIgnoreCase("report")) {
			mpsubtype = MP_SUBTYPE.MP_SUBTYPE_REPORT.getValue();
		}
		if (type.equalsIgnoreCase("signed")) {
			mpsubtype = MP_SUBTYPE.MP_SUBTYPE_SIGNED.getValue();
		}
		if (type.equalsIgnoreCase("encrypted")) {
			mpsubtype = MP_SUBTYPE.MP_SUBTYPE_ENCRYPTED.getValue();
		}
		if (type.equalsIgnoreCase("form-data")) {
			mpsubtype = MP_SUBTYPE.MP_SUBTYPE_FORM_DATA.getValue();
		}
		if (type.equalsIgnoreCase("x-mixed-replace")) {
			mpsubtype = MP_SUBTYPE.MP_SUBTYPE_X_MIXED_REPLACE.getValue();
		}
		if (type.equalsIgnoreCase("byteranges")) {
			mpsubtype = MP_SUBTYPE.MP_SUBTYPE_BYTERANGES.getValue();
		}
		return mpsubtype;

	}

	/**
	 * Ids run from 0 to 9 in declaration order. They are the values initMultipartparser receives,
	 * so renumbering them changes what the native parser is given.
	 */
	public enum MP_SUBTYPE {
		MP_SUBTYPE_MIXED(0), MP_SUBTYPE_DIGEST(1), MP_SUBTYPE_ALTERNATIVE(2), MP_SUBTYPE_RELATED(3), MP_SUBTYPE_REPORT(4), MP_SUBTYPE_SIGNED(5), MP_SUBTYPE_ENCRYPTED(6), MP_SUBTYPE_FORM_DATA(7), MP_SUBTYPE_X_MIXED_REPLACE(8), MP_SUBTYPE_BYTERANGES(9);

		private final int id;

		MP_SUBTYPE(int id) {
			this.id = id;
		}

		public int getValue() {
			return id;
		}
	};
}
