/*
 * Keeps one Cover_data object and a card of checkboxes and text fields in step in both directions.
 * A new object from setData4, or a change notice from the current one, sets a bit in mDirtyFlags
 * and asks for a rebind. executeBindings then takes and clears those bits, reads every field of
 * the object once and pushes the values into the widgets. Whenever flag 0x2 is set, which
 * invalidateAll does from the constructor, it also attaches inverse listeners that write each user
 * edit back through the object's setters. mDirtyFlags is the state shared across threads, so it is
 * only read or written inside synchronized blocks.
 */
package fax.app.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import fax.app.Cover_data;
import fax.app.R;

/**
 * Concrete binding for the fourth minimal layout; the view fields and mData4 live in the
 * superclass, and this class adds the dirty-flag bookkeeping, the bind pass and the write-back
 * listeners.
 */
public class MinimalLayout4BindingImpl extends MinimalLayout4Binding {

    /**
     * Null because the layout has no included sub-layouts, so mapBindings receives no include
     * information.
     */
    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps the ids of views that have no bound value to slots 14 to 30 of the bindings array.
     * Slots 0 to 13 are the views with bound values, whose tags the constructor later clears.
     */
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.mainLinear, 14);
        sViewsWithIds.put(R.id.ivFax, 15);
        sViewsWithIds.put(R.id.txtPages, 16);
        sViewsWithIds.put(R.id.txtfocus, 17);
        sViewsWithIds.put(R.id.btncntrycode, 18);
        sViewsWithIds.put(R.id.plus, 19);
        sViewsWithIds.put(R.id.imgContact, 20);
        sViewsWithIds.put(R.id.imgView, 21);
        sViewsWithIds.put(R.id.imgView1, 22);
        sViewsWithIds.put(R.id.txterror, 23);
        sViewsWithIds.put(R.id.textinput_to, 24);
        sViewsWithIds.put(R.id.textinput_from, 25);
        sViewsWithIds.put(R.id.textinput_subject, 26);
        sViewsWithIds.put(R.id.RG1, 27);
        sViewsWithIds.put(R.id.signature, 28);
        sViewsWithIds.put(R.id.linearSpace, 29);
        sViewsWithIds.put(R.id.logo, 30);
    }

    /**
     * 31 is the size of the bindings array and must cover the highest slot used, 30, plus one; a
     * larger slot in sViewsWithIds would need this number raised.
     */
    public MinimalLayout4BindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 31, sIncludes, sViewsWithIds));
    }

    /**
     * Each slot is cast to the widget type at that position of the superclass constructor, so
     * moving a view to another slot without changing this list gives a ClassCastException or a
     * field holding the wrong view. The 1 is the number of observed local fields; only field 0,
     * data4, is used.
     */
    private MinimalLayout4BindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 1
                , (android.widget.LinearLayout) bindings[27]
                , (android.widget.ImageView) bindings[18]
                , (android.widget.CheckBox) bindings[9]
                , (android.widget.CheckBox) bindings[10]
                , (android.widget.CheckBox) bindings[11]
                , (android.widget.CheckBox) bindings[12]
                , (android.widget.EditText) bindings[13]
                , (android.widget.TextView) bindings[1]
                , (android.widget.EditText) bindings[8]
                , (android.widget.AutoCompleteTextView) bindings[3]
                , (android.widget.EditText) bindings[5]
                , (android.widget.TextView) bindings[2]
                , (android.widget.EditText) bindings[7]
                , (android.widget.EditText) bindings[6]
                , (android.widget.EditText) bindings[4]
                , (android.widget.ImageView) bindings[20]
                , (android.view.View) bindings[21]
                , (android.view.View) bindings[22]
                , (android.widget.ImageView) bindings[15]
                , (android.widget.LinearLayout) bindings[29]
                , (android.widget.ImageView) bindings[30]
                , (androidx.cardview.widget.CardView) bindings[0]
                , (android.widget.LinearLayout) bindings[14]
                , (android.widget.TextView) bindings[19]
                , (android.widget.ImageView) bindings[28]
                , (com.google.android.material.textfield.TextInputLayout) bindings[25]
                , (com.google.android.material.textfield.TextInputLayout) bindings[26]
                , (com.google.android.material.textfield.TextInputLayout) bindings[24]
                , (android.widget.TextView) bindings[16]
                , (android.widget.TextView) bindings[23]
                , (android.widget.TextView) bindings[17]
        );
        // Clears the tags on every view with a bound value, slots 0 to 13, so no lookup tag is
        // left on them after mapping.
        this.checkbox1.setTag(null);
        this.checkbox2.setTag(null);
        this.checkbox3.setTag(null);
        this.checkbox4.setTag(null);
        this.editComment.setTag(null);
        this.editDate.setTag(null);
        this.editEmail.setTag(null);
        this.editFaxNum.setTag(null);
        this.editFrom.setTag(null);
        this.editPages.setTag(null);
        this.editPhone.setTag(null);
        this.editSubject.setTag(null);
        this.editTo.setTag(null);
        this.mTempCard.setTag(null);
        setRootTag(root);
        // Sets flag 0x2 so the first bind pass both fills the widgets and installs the listeners.
        // This must come after the inverse listener fields exist; Java runs their initializers
        // right after super(), before these lines.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        // Assigns rather than ORs: the flags become exactly 0x2, which replaces the all-ones
        // starting value. Because executeBindings tests 0x3 for values and 0x2 for listeners, this
        // one bit triggers both parts.
        synchronized (this) {
            mDirtyFlags = 0x2L;
        }
        // Asks the base class to schedule executeBindings instead of binding right away, so
        // several changes close together share one pass.
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        // Any set bit counts as pending. The read is locked for the same reason the writes are: a
        // setter on another thread may be changing the flags.
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Only variable id 4 is known here. Any other id returns false so the caller knows the
        // value was not taken. A non-null object of the wrong type under id 4 fails the cast with
        // ClassCastException, while null is accepted and clears the data.
        boolean variableSet = true;
        if (4 == variableId) {
            setData4((Cover_data) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public void setData4(@Nullable Cover_data Data4) {
        // Registration comes first so the observer moves from the old object to the new one on
        // local field 0. Later change notices then arrive in onFieldChange with localFieldId 0.
        updateRegistration(0, Data4);
        this.mData4 = Data4;
        synchronized (this) {
            // Bit 0x1 alone refreshes the widget values in the next pass but does not reattach
            // listeners, because they read mData4 when they fire.
            mDirtyFlags |= 0x1L;
        }
        // Property id 4 is the same id setVariable accepts, so observers of this binding learn
        // that the data object itself was replaced.
        notifyPropertyChanged(4);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Only local field 0 is ever registered, so any other id reports that nothing changed.
        switch (localFieldId) {
            case 0:
                return onChangeData4((Cover_data) object, fieldId);
        }
        return false;
    }

    private boolean onChangeData4(Cover_data Data4, int fieldId) {
        // Field id 0 is the data binding id for all properties, so only a whole-object change
        // notice marks the binding dirty. A notice for one specific property returns false and
        // causes no rebind here.
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        // The flags are copied and zeroed in one locked step. A change that arrives during the
        // pass sets fresh bits and triggers another pass instead of being lost or cleared by this
        // one.
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // These defaults are what the widgets receive when data4 is null: null text and unchecked
        // boxes.
        java.lang.String dataDate = null;
        boolean dataCheck1 = false;
        boolean dataCheck3 = false;
        java.lang.String dataPages = null;
        java.lang.String dataTo = null;
        java.lang.String dataFax_num = null;
        java.lang.String dataSubject = null;
        java.lang.String dataMail = null;
        boolean dataCheck2 = false;
        boolean dataCheck4 = false;
        java.lang.String dataComment = null;
        java.lang.String dataPhone = null;
        java.lang.String dataFrom = null;
        // The field is read once into a local so the whole pass uses one object even if setData4
        // runs at the same time.
        fax.app.Cover_data data4 = mData4;

        // 0x3 covers both a data change and a full invalidate. Example: after setData4 the flags
        // are 0x1, and 0x1 & 0x3 is nonzero, so the values are read.
        if ((dirtyFlags & 0x3L) != 0) {


            if (data4 != null) {
                // read data4.date
                dataDate = data4.getDate();
                // read data4.check1
                dataCheck1 = data4.isCheck1();
                // read data4.check3
                dataCheck3 = data4.isCheck3();
                // read data4.pages
                dataPages = data4.getPages();
                // read data4.to
                dataTo = data4.getTo();
                // read data4.fax_num
                dataFax_num = data4.getFax_num();
                // read data4.subject
                dataSubject = data4.getSubject();
                // read data4.mail
                dataMail = data4.getMail();
                // read data4.check2
                dataCheck2 = data4.isCheck2();
                // read data4.check4
                dataCheck4 = data4.isCheck4();
                // read data4.comment
                dataComment = data4.getComment();
                // read data4.phone
                dataPhone = data4.getPhone();
                // read data4.from
                dataFrom = data4.getFrom();
            }
        }
        // Same mask as the read block, so widgets are written only when fresh values, or the null
        // defaults, were just computed.
        if ((dirtyFlags & 0x3L) != 0) {

            androidx.databinding.adapters.CompoundButtonBindingAdapter.setChecked(this.checkbox1, dataCheck1);
            androidx.databinding.adapters.CompoundButtonBindingAdapter.setChecked(this.checkbox2, dataCheck2);
            androidx.databinding.adapters.CompoundButtonBindingAdapter.setChecked(this.checkbox3, dataCheck3);
            androidx.databinding.adapters.CompoundButtonBindingAdapter.setChecked(this.checkbox4, dataCheck4);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.editComment, dataComment);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.editDate, dataDate);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.editEmail, dataMail);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.editFaxNum, dataFax_num);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.editFrom, dataFrom);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.editPages, dataPages);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.editPhone, dataPhone);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.editSubject, dataSubject);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.editTo, dataTo);
        }
        // Runs only on a full invalidate. After setData4 alone the flags are 0x1, 0x1 & 0x2 is 0,
        // and the listeners already attached stay in place. The user-level callbacks are passed as
        // null because only the inverse listener is wanted.
        if ((dirtyFlags & 0x2L) != 0) {

            androidx.databinding.adapters.CompoundButtonBindingAdapter.setListeners(this.checkbox1, (android.widget.CompoundButton.OnCheckedChangeListener) null, checkbox1androidCheckedAttrChanged);
            androidx.databinding.adapters.CompoundButtonBindingAdapter.setListeners(this.checkbox2, (android.widget.CompoundButton.OnCheckedChangeListener) null, checkbox2androidCheckedAttrChanged);
            androidx.databinding.adapters.CompoundButtonBindingAdapter.setListeners(this.checkbox3, (android.widget.CompoundButton.OnCheckedChangeListener) null, checkbox3androidCheckedAttrChanged);
            androidx.databinding.adapters.CompoundButtonBindingAdapter.setListeners(this.checkbox4, (android.widget.CompoundButton.OnCheckedChangeListener) null, checkbox4androidCheckedAttrChanged);
            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.editComment, (androidx.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged) null, (androidx.databinding.adapters.TextViewBindingAdapter.OnTextChanged) null, (androidx.databinding.adapters.TextViewBindingAdapter.AfterTextChanged) null, editCommentandroidTextAttrChanged);
            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.editEmail, (androidx.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged) null, (androidx.databinding.adapters.TextViewBindingAdapter.OnTextChanged) null, (androidx.databinding.adapters.TextViewBindingAdapter.AfterTextChanged) null, editEmailandroidTextAttrChanged);
            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.editFaxNum, (androidx.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged) null, (androidx.databinding.adapters.TextViewBindingAdapter.OnTextChanged) null, (androidx.databinding.adapters.TextViewBindingAdapter.AfterTextChanged) null, editFaxNumandroidTextAttrChanged);
            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.editFrom, (androidx.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged) null, (androidx.databinding.adapters.TextViewBindingAdapter.OnTextChanged) null, (androidx.databinding.adapters.TextViewBindingAdapter.AfterTextChanged) null, editFromandroidTextAttrChanged);
            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.editPages, (androidx.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged) null, (androidx.databinding.adapters.TextViewBindingAdapter.OnTextChanged) null, (androidx.databinding.adapters.TextViewBindingAdapter.AfterTextChanged) null, editPagesandroidTextAttrChanged);
            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.editPhone, (androidx.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged) null, (androidx.databinding.adapters.TextViewBindingAdapter.OnTextChanged) null, (androidx.databinding.adapters.TextViewBindingAdapter.AfterTextChanged) null, editPhoneandroidTextAttrChanged);
            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.editSubject, (androidx.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged) null, (androidx.databinding.adapters.TextViewBindingAdapter.OnTextChanged) null, (androidx.databinding.adapters.TextViewBindingAdapter.AfterTextChanged) null, editSubjectandroidTextAttrChanged);
            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.editTo, (androidx.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged) null, (androidx.databinding.adapters.TextViewBindingAdapter.OnTextChanged) null, (androidx.databinding.adapters.TextViewBindingAdapter.AfterTextChanged) null, editToandroidTextAttrChanged);
        }
    }
    /**
     * Writes checkbox1's state into check1 of whatever mData4 holds when the box changes, so after
     * setData4 edits go to the new object. With no data set, the change stays in the view only.
     */
    private androidx.databinding.InverseBindingListener checkbox1androidCheckedAttrChanged = new androidx.databinding.InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of data4.check1
            //         is data4.setCheck1((boolean) callbackArg_0)
            boolean callbackArg_0 = checkbox1.isChecked();
            fax.app.Cover_data data4 = mData4;
            // The null check keeps a user tap before any data is set from throwing.
            if (data4 != null) {
                data4.setCheck1(callbackArg_0);
            }
        }
    };
    /**
     * The same write-back for checkbox2 into check2.
     */
    private androidx.databinding.InverseBindingListener checkbox2androidCheckedAttrChanged = new androidx.databinding.InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of data4.check2
            //         is data4.setCheck2((boolean) callbackArg_0)
            boolean callbackArg_0 = checkbox2.isChecked();
            fax.app.Cover_data data4 = mData4;
            if (data4 != null) {
                data4.setCheck2(callbackArg_0);
            }
        }
    };
    /**
     * The same write-back for checkbox3 into check3.
     */
    private androidx.databinding.InverseBindingListener checkbox3androidCheckedAttrChanged = new androidx.databinding.InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of data4.check3
            //         is data4.setCheck3((boolean) callbackArg_0)
            boolean callbackArg_0 = checkbox3.isChecked();
            fax.app.Cover_data data4 = mData4;
            if (data4 != null) {
                data4.setCheck3(callbackArg_0);
            }
        }
    };
    /**
     * The same write-back for checkbox4 into check4.
     */
    private androidx.databinding.InverseBindingListener checkbox4androidCheckedAttrChanged = new androidx.databinding.InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of data4.check4
            //         is data4.setCheck4((boolean) callbackArg_0)
            boolean callbackArg_0 = checkbox4.isChecked();
            fax.app.Cover_data data4 = mData4;
            if (data4 != null) {
                data4.setCheck4(callbackArg_0);
            }
        }
    };
    /**
     * Copies the comment field's current text, as a String from getTextString, into comment.
     * editDate gets a value in executeBindings but has no such listener, so edits to it never
     * reach the data object.
     */
    private androidx.databinding.InverseBindingListener editCommentandroidTextAttrChanged = new androidx.databinding.InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of data4.comment
            //         is data4.setComment((java.lang.String) callbackArg_0)
            java.lang.String callbackArg_0 = androidx.databinding.adapters.TextViewBindingAdapter.getTextString(editComment);
            fax.app.Cover_data data4 = mData4;
            if (data4 != null) {
                data4.setComment(callbackArg_0);
            }
        }
    };
    /**
     * Sends the email field's text into mail; the field and property names differ, so keep them
     * paired if either is renamed.
     */
    private androidx.databinding.InverseBindingListener editEmailandroidTextAttrChanged = new androidx.databinding.InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of data4.mail
            //         is data4.setMail((java.lang.String) callbackArg_0)
            java.lang.String callbackArg_0 = androidx.databinding.adapters.TextViewBindingAdapter.getTextString(editEmail);
            fax.app.Cover_data data4 = mData4;
            if (data4 != null) {
                data4.setMail(callbackArg_0);
            }
        }
    };
    /**
     * Writes the fax number field's text into fax_num.
     */
    private androidx.databinding.InverseBindingListener editFaxNumandroidTextAttrChanged = new androidx.databinding.InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of data4.fax_num
            //         is data4.setFax_num((java.lang.String) callbackArg_0)
            java.lang.String callbackArg_0 = androidx.databinding.adapters.TextViewBindingAdapter.getTextString(editFaxNum);
            fax.app.Cover_data data4 = mData4;
            if (data4 != null) {
                data4.setFax_num(callbackArg_0);
            }
        }
    };
    /**
     * Writes the sender field's text into from.
     */
    private androidx.databinding.InverseBindingListener editFromandroidTextAttrChanged = new androidx.databinding.InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of data4.from
            //         is data4.setFrom((java.lang.String) callbackArg_0)
            java.lang.String callbackArg_0 = androidx.databinding.adapters.TextViewBindingAdapter.getTextString(editFrom);
            fax.app.Cover_data data4 = mData4;
            if (data4 != null) {
                data4.setFrom(callbackArg_0);
            }
        }
    };
    /**
     * Writes the pages field's text into pages as a String, unparsed, so any text the view accepts
     * is stored as is.
     */
    private androidx.databinding.InverseBindingListener editPagesandroidTextAttrChanged = new androidx.databinding.InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of data4.pages
            //         is data4.setPages((java.lang.String) callbackArg_0)
            java.lang.String callbackArg_0 = androidx.databinding.adapters.TextViewBindingAdapter.getTextString(editPages);
            fax.app.Cover_data data4 = mData4;
            if (data4 != null) {
                data4.setPages(callbackArg_0);
            }
        }
    };
    /**
     * Writes the phone field's text into phone.
     */
    private androidx.databinding.InverseBindingListener editPhoneandroidTextAttrChanged = new androidx.databinding.InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of data4.phone
            //         is data4.setPhone((java.lang.String) callbackArg_0)
            java.lang.String callbackArg_0 = androidx.databinding.adapters.TextViewBindingAdapter.getTextString(editPhone);
            fax.app.Cover_data data4 = mData4;
            if (data4 != null) {
                data4.setPhone(callbackArg_0);
            }
        }
    };
    /**
     * Writes the subject field's text into subject.
     */
    private androidx.databinding.InverseBindingListener editSubjectandroidTextAttrChanged = new androidx.databinding.InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of data4.subject
            //         is data4.setSubject((java.lang.String) callbackArg_0)
            java.lang.String callbackArg_0 = androidx.databinding.adapters.TextViewBindingAdapter.getTextString(editSubject);
            fax.app.Cover_data data4 = mData4;
            if (data4 != null) {
                data4.setSubject(callbackArg_0);
            }
        }
    };
    /**
     * Writes the recipient field's text into to; it is the last of the nine inverse listeners that
     * executeBindings attaches.
     */
    private androidx.databinding.InverseBindingListener editToandroidTextAttrChanged = new androidx.databinding.InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of data4.to
            //         is data4.setTo((java.lang.String) callbackArg_0)
            java.lang.String callbackArg_0 = androidx.databinding.adapters.TextViewBindingAdapter.getTextString(editTo);
            fax.app.Cover_data data4 = mData4;
            if (data4 != null) {
                data4.setTo(callbackArg_0);
            }
        }
    };
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): data4
        flag 1 (0x2L): null
    flag mapping end*/
}
