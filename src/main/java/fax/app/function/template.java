/*
 * Holds a layout of integer X and Y values for a set of named page items, such as to, from,
 * subject, pages, date, comment, phone, fax, email, sign and logo. Each item has one pair of
 * values, plus a second pair whose name adds Hint, and the comment item and its hint each have an
 * extra pair ending in _E. Callers fill an instance through the setters and read it back through
 * the getters. No method computes, checks or links any of these values.
 */
package fax.app.function;

/**
 * Has no constructor and no initializers, so every field starts at 0 until a setter runs. The
 * fields have no access modifier, so other classes in fax.app.function can read or write them
 * directly without going through the methods.
 */
public class template {
	// 1. To
	int To_X;
	int To_Y;

	/**
	 * The Hint pair for an item is a separate pair of fields from its plain pair: setting ToHint_X
	 * leaves To_X unchanged, and the reverse also holds.
	 */
	int ToHint_X;
	int ToHint_Y;
	// 2. From
	int from_X;
	int from_Y;

	int fromHint_X;
	int fromHint_Y;
	// 3. Subject
	int sub_X;
	int sub_Y;

	int subHint_X;
	int subHint_Y;
	// 4. Pages
	int pages_X;
	int pages_Y;

	int pagesHint_X;
	int pagesHint_Y;
	// 5. Date
	int date_X;
	int date_Y;

	int dateHint_X;
	int dateHint_Y;
	// 7. Comment
	int comnt_X;
	int comnt_Y;
	/**
	 * Only the comment item has this second X and Y pair, so code that handles every item in the
	 * same way must treat the comment as a special case. Nothing requires comnt_X_E to be greater
	 * than, or in any way related to, comnt_X.
	 */
	int comnt_X_E;
	int comnt_Y_E;

	/**
	 * Like the plain comment values, the comment hint has four values, the _E pair being set and
	 * read through its own accessors.
	 */
	int comntHint_X;
	int comntHint_Y;
	int comntHint_X_E;
	int comntHint_Y_E;

	// 8. Urgnt
	int urgnt_X;
	int urgnt_Y;

	int urgntHint_X;
	int urgntHint_Y;

	// 9. Forrvw
	int forrvw_X;
	int forrvw_Y;

	int forrvwHint_X;
	int forrvwHint_Y;

	// 10. Plzcmnt
	int plzcmnt_X;
	int plzcmnt_Y;

	int plzcmntHint_X;
	int plzcmntHint_Y;

	// 11. Plzrply
	int plzrply_X;
	int plzrply_Y;

	int plzrplyHint_X;
	int plzrplyHint_Y;

	// 12. Plzrcl
	int plzrcl_X;
	int plzrcl_Y;

	int plzrclHint_X;
	int plzrclHint_Y;

	// 13. Phone
	int phone_X;
	int phone_Y;

	int phoneHint_X;
	int phoneHint_Y;

	// 14. Fax
	int fax_X;
	int fax_Y;

	int faxHint_X;
	int faxHint_Y;
	// 15. Email
	int email_X;
	int email_Y;

	int emailHint_X;
	int emailHint_Y;
	// 16. Sign
	int sign_X;
	int sign_Y;

	int signHint_X;
	int signHint_Y;
	// 17. Logo
	int logo_X;
	/**
	 * The logo pair is the last item. Its hint pair and accessors follow the same pattern as every
	 * other item's.
	 */
	int logo_Y;

	int logoHint_X;
	int logoHint_Y;

	// Get Method
	public int GetTo_X() {
		// Each getter in this group returns the stored field as it is, with no conversion. A field
		// that was never set returns 0, so a caller cannot tell 0 that was set from 0 that was
		// never set.
		return To_X;
	}

	public int GetTo_Y() {
		return To_Y;
	}

	public int Getfrom_X() {
		return from_X;
	}

	public int Getfrom_Y() {
		return from_Y;
	}

	public int Getsub_X() {
		return sub_X;
	}

	public int Getsub_Y() {
		return sub_Y;
	}

	public int Getpages_X() {
		return pages_X;
	}

	public int Getpages_Y() {
		return pages_Y;
	}

	public int Getdate_X() {
		return date_X;
	}

	public int Getdate_Y() {
		return date_Y;
	}

	public int Getcomnt_X() {
		return comnt_X;
	}

	public int Getcomnt_Y() {
		return comnt_Y;
	}

	/**
	 * Returns the extra comment X value, which is 0 unless Setcomnt_X_E has been called.
	 */
	public int Getcomnt_X_E() {
		return comnt_X_E;
	}

	public int Getcomnt_Y_E() {
		return comnt_Y_E;
	}

	public int Geturgnt_X() {
		return urgnt_X;
	}

	public int Geturgnt_Y() {
		return urgnt_Y;
	}

	public int Getforrvw_X() {
		return forrvw_X;
	}

	public int Getforrvw_Y() {
		return forrvw_Y;
	}

	public int Getplzcmnt_X() {
		return plzcmnt_X;
	}

	public int Getplzcmnt_Y() {
		return plzcmnt_Y;
	}

	public int Getplzrply_X() {
		return plzrply_X;
	}

	public int Getplzrply_Y() {
		return plzrply_Y;
	}

	public int Getplzrcl_X() {
		return plzrcl_X;
	}

	public int Getplzrcl_Y() {
		return plzrcl_Y;
	}

	public int Getphone_X() {
		return phone_X;
	}

	public int Getphone_Y() {
		return phone_Y;
	}

	public int Getfax_X() {
		return fax_X;
	}

	public int Getfax_Y() {
		return fax_Y;
	}

	public int Getemail_X() {
		return email_X;
	}

	public int Getemail_Y() {
		return email_Y;
	}

	public int Getsign_X() {
		return sign_X;
	}

	public int Getsign_Y() {
		return sign_Y;
	}

	public int Getlogo_X() {
		return logo_X;
	}

	public int Getlogo_Y() {
		return logo_Y;
	}
	// Set Method

	public void SetTo_X(int x) {
		// Each setter stores its argument exactly as given, with no range check. Negative and very
		// large ints are accepted, and a repeated call simply overwrites the earlier value.
		this.To_X = x;
	}

	public void SetTo_Y(int y) {
		this.To_Y = y;
	}

	public void Setfrom_X(int x) {
		this.from_X = x;
	}

	public void Setfrom_Y(int y) {
		this.from_Y = y;
	}

	public void Setsub_X(int x) {
		this.sub_X = x;
	}

	public void Setsub_Y(int y) {
		this.sub_Y = y;
	}

	public void Setpages_X(int x) {
		this.pages_X = x;
	}

	public void Setpages_Y(int y) {
		this.pages_Y = y;
	}

	public void Setdate_X(int x) {
		this.date_X = x;
	}

	public void Setdate_Y(int y) {
		this.date_Y = y;
	}

	public void Setcomnt_X(int x) {
		this.comnt_X = x;
	}

	public void Setcomnt_Y(int y) {
		this.comnt_Y = y;
	}

	public void Setcomnt_X_E(int x) {
		// Affects only comnt_X_E. comnt_X and the comment hint fields keep their current values.
		this.comnt_X_E = x;
	}

	public void Setcomnt_Y_E(int y) {
		this.comnt_Y_E = y;
	}

	public void Seturgnt_X(int x) {
		this.urgnt_X = x;
	}

	public void Seturgnt_Y(int y) {
		this.urgnt_Y = y;
	}

	public void Setforrvw_X(int x) {
		this.forrvw_X = x;
	}

	public void Setforrvw_Y(int y) {
		this.forrvw_Y = y;
	}

	public void Setplzcmnt_X(int x) {
		this.plzcmnt_X = x;
	}

	public void Setplzcmnt_Y(int y) {
		this.plzcmnt_Y = y;
	}

	public void Setplzrply_X(int x) {
		this.plzrply_X = x;
	}

	public void Setplzrply_Y(int y) {
		this.plzrply_Y = y;
	}

	public void Setplzrcl_X(int x) {
		this.plzrcl_X = x;
	}

	public void Setplzrcl_Y(int y) {
		this.plzrcl_Y = y;
	}

	public void Setphone_X(int x) {
		this.phone_X = x;
	}

	public void Setphone_Y(int y) {
		this.phone_Y = y;
	}

	public void Setfax_X(int x) {
		this.fax_X = x;
	}

	public void Setfax_Y(int y) {
		this.fax_Y = y;
	}

	public void Setemail_X(int x) {
		this.email_X = x;
	}

	public void Setemail_Y(int y) {
		this.email_Y = y;
	}

	public void Setsign_X(int x) {
		this.sign_X = x;
	}

	public void Setsign_Y(int y) {
		this.sign_Y = y;
	}

	public void Setlogo_X(int x) {
		this.logo_X = x;
	}

	public void Setlogo_Y(int y) {
		this.logo_Y = y;
	}

	/**
	 * The hint accessors start with lowercase get and set, while the plain accessors above start
	 * with uppercase Get and Set. Java method names are case-sensitive, so callers must use the
	 * exact spelling for each group.
	 */
	public int getToHint_X() {
		return ToHint_X;
	}

	public void setToHint_X(int toHint_X) {
		// No this. is needed here, because the parameter toHint_X differs in case from the field
		// ToHint_X and therefore does not hide it.
		ToHint_X = toHint_X;
	}

	public int getToHint_Y() {
		return ToHint_Y;
	}

	public void setToHint_Y(int toHint_Y) {
		ToHint_Y = toHint_Y;
	}

	public int getFromHint_X() {
		return fromHint_X;
	}

	public void setFromHint_X(int fromHint_X) {
		// this. is needed here, because the parameter has the same name as the field. Without it,
		// the assignment would write the parameter to itself and the field would stay unchanged.
		this.fromHint_X = fromHint_X;
	}

	public int getFromHint_Y() {
		return fromHint_Y;
	}

	public void setFromHint_Y(int fromHint_Y) {
		this.fromHint_Y = fromHint_Y;
	}

	public int getSubHint_X() {
		return subHint_X;
	}

	public void setSubHint_X(int subHint_X) {
		this.subHint_X = subHint_X;
	}

	public int getSubHint_Y() {
		return subHint_Y;
	}

	public void setSubHint_Y(int subHint_Y) {
		this.subHint_Y = subHint_Y;
	}

	public int getPagesHint_X() {
		return pagesHint_X;
	}

	public void setPagesHint_X(int pagesHint_X) {
		this.pagesHint_X = pagesHint_X;
	}

	public int getPagesHint_Y() {
		return pagesHint_Y;
	}

	public void setPagesHint_Y(int pagesHint_Y) {
		this.pagesHint_Y = pagesHint_Y;
	}

	public int getDateHint_X() {
		return dateHint_X;
	}

	public void setDateHint_X(int dateHint_X) {
		this.dateHint_X = dateHint_X;
	}

	public int getDateHint_Y() {
		return dateHint_Y;
	}

	public void setDateHint_Y(int dateHint_Y) {
		this.dateHint_Y = dateHint_Y;
	}

	public int getComntHint_X() {
		return comntHint_X;
	}

	public void setComntHint_X(int comntHint_X) {
		this.comntHint_X = comntHint_X;
	}

	public int getComntHint_Y() {
		return comntHint_Y;
	}

	public void setComntHint_Y(int comntHint_Y) {
		this.comntHint_Y = comntHint_Y;
	}

	public int getComntHint_X_E() {
		// Returns the extra comment hint X value, paired with getComntHint_Y_E.
		return comntHint_X_E;
	}

	public void setComntHint_X_E(int comntHint_X_E) {
		this.comntHint_X_E = comntHint_X_E;
	}

	public int getComntHint_Y_E() {
		return comntHint_Y_E;
	}

	public void setComntHint_Y_E(int comntHint_Y_E) {
		this.comntHint_Y_E = comntHint_Y_E;
	}

	public int getUrgntHint_X() {
		return urgntHint_X;
	}

	public void setUrgntHint_X(int urgntHint_X) {
		this.urgntHint_X = urgntHint_X;
	}

	public int getUrgntHint_Y() {
		return urgntHint_Y;
	}

	public void setUrgntHint_Y(int urgntHint_Y) {
		this.urgntHint_Y = urgntHint_Y;
	}

	public int getForrvwHint_X() {
		return forrvwHint_X;
	}

	public void setForrvwHint_X(int forrvwHint_X) {
		this.forrvwHint_X = forrvwHint_X;
	}

	public int getForrvwHint_Y() {
		return forrvwHint_Y;
	}

	public void setForrvwHint_Y(int forrvwHint_Y) {
		this.forrvwHint_Y = forrvwHint_Y;
	}

	public int getPlzcmntHint_X() {
		return plzcmntHint_X;
	}

	public void setPlzcmntHint_X(int plzcmntHint_X) {
		this.plzcmntHint_X = plzcmntHint_X;
	}

	public int getPlzcmntHint_Y() {
		return plzcmntHint_Y;
	}

	public void setPlzcmntHint_Y(int plzcmntHint_Y) {
		this.plzcmntHint_Y = plzcmntHint_Y;
	}

	public int getPlzrplyHint_X() {
		return plzrplyHint_X;
	}

	public void setPlzrplyHint_X(int plzrplyHint_X) {
		this.plzrplyHint_X = plzrplyHint_X;
	}

	public int getPlzrplyHint_Y() {
		return plzrplyHint_Y;
	}

	public void setPlzrplyHint_Y(int plzrplyHint_Y) {
		this.plzrplyHint_Y = plzrplyHint_Y;
	}

	public int getPlzrclHint_X() {
		return plzrclHint_X;
	}

	public void setPlzrclHint_X(int plzrclHint_X) {
		this.plzrclHint_X = plzrclHint_X;
	}

	public int getPlzrclHint_Y() {
		return plzrclHint_Y;
	}

	public void setPlzrclHint_Y(int plzrclHint_Y) {
		this.plzrclHint_Y = plzrclHint_Y;
	}

	public int getPhoneHint_X() {
		return phoneHint_X;
	}

	public void setPhoneHint_X(int phoneHint_X) {
		this.phoneHint_X = phoneHint_X;
	}

	public int getPhoneHint_Y() {
		return phoneHint_Y;
	}

	public void setPhoneHint_Y(int phoneHint_Y) {
		this.phoneHint_Y = phoneHint_Y;
	}

	public int getFaxHint_X() {
		return faxHint_X;
	}

	public void setFaxHint_X(int faxHint_X) {
		this.faxHint_X = faxHint_X;
	}

	public int getFaxHint_Y() {
		return faxHint_Y;
	}

	public void setFaxHint_Y(int faxHint_Y) {
		this.faxHint_Y = faxHint_Y;
	}

	public int getEmailHint_X() {
		return emailHint_X;
	}

	public void setEmailHint_X(int emailHint_X) {
		this.emailHint_X = emailHint_X;
	}

	public int getEmailHint_Y() {
		return emailHint_Y;
	}

	public void setEmailHint_Y(int emailHint_Y) {
		this.emailHint_Y = emailHint_Y;
	}

	public int getSignHint_X() {
		return signHint_X;
	}

	public void setSignHint_X(int signHint_X) {
		this.signHint_X = signHint_X;
	}

	public int getSignHint_Y() {
		return signHint_Y;
	}

	public void setSignHint_Y(int signHint_Y) {
		this.signHint_Y = signHint_Y;
	}

	public int getLogoHint_X() {
		return logoHint_X;
	}

	public void setLogoHint_X(int logoHint_X) {
		this.logoHint_X = logoHint_X;
	}

	public int getLogoHint_Y() {
		return logoHint_Y;
	}

	public void setLogoHint_Y(int logoHint_Y) {
		// The last of the setters. Like the others, it returns nothing and ignores any earlier
		// value, so the order of calls matters only when the same field is set more than once.
		this.logoHint_Y = logoHint_Y;
	}
}
