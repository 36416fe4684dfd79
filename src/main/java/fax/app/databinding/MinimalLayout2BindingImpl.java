/*
 * Keeps the minimal_layout2 form and one Cover_data object in sync in both directions. setData2, a
 * whole-object change notice and invalidateAll each set a dirty bit and request a rebind.
 * executeBindings then copies the object's seven strings and four flags into the widgets, and on a
 * full invalidation it also installs the listeners. Those listeners copy each user edit back into
 * the same object through its setters, and skip the write while no object is bound. Bit 0x1 means
 * the data changed and bit 0x2 means everything is stale; both bits are read and written under the
 * instance lock.
 */
package fax.app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.InverseBindingListener;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.CompoundButtonBindingAdapter;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.google.android.material.textfield.TextInputLayout;

import fax.app.Cover_data;
import fax.app.R;

public class MinimalLayout2BindingImpl extends MinimalLayout2Binding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Maps each view id to its slot in the bindings array. Slots 12 to 29 are views found by
        // id, while slots 0 to 11 hold the root card and the eleven bound widgets.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.mainLinear, 12);
        sViewsWithIds.put(R.id.top, 13);
        sViewsWithIds.put(R.id.txtPages, 14);
        sViewsWithIds.put(R.id.middle, 15);
        sViewsWithIds.put(R.id.bottom_line, 16);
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
        sViewsWithIds.put(R.id.signature, 27);
        sViewsWithIds.put(R.id.RG1, 28);
        sViewsWithIds.put(R.id.logo, 29);
    }

    public MinimalLayout2BindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings walks the view tree into a 30-slot array, one slot per referenced view,
        // using the slot numbers above.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 30, sIncludes, sViewsWithIds));
    }
    private MinimalLayout2BindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 1 is the number of observed objects (data2 only). Each cast takes the slot mapped
        // for that view, for example slot 28 for RG1 and slot 0 for the root CardView.
        super(bindingComponent, root, 1
            , (android.widget.LinearLayout) bindings[28]
            , (android.view.View) bindings[16]
            , (android.widget.ImageView) bindings[18]
            , (android.widget.CheckBox) bindings[8]
            , (android.widget.CheckBox) bindings[9]
            , (android.widget.CheckBox) bindings[10]
            , (android.widget.CheckBox) bindings[11]
            , (android.widget.EditText) bindings[7]
            , (android.widget.TextView) bindings[1]
            , (android.widget.AutoCompleteTextView) bindings[3]
            , (android.widget.EditText) bindings[5]
            , (android.widget.TextView) bindings[2]
            , (android.widget.EditText) bindings[6]
            , (android.widget.EditText) bindings[4]
            , (android.widget.ImageView) bindings[20]
            , (android.view.View) bindings[21]
            , (android.view.View) bindings[22]
            , (android.widget.ImageView) bindings[29]
            , (androidx.cardview.widget.CardView) bindings[0]
            , (android.widget.LinearLayout) bindings[12]
            , (android.widget.ImageView) bindings[15]
            , (android.widget.TextView) bindings[19]
            , (android.widget.ImageView) bindings[27]
            , (com.google.android.material.textfield.TextInputLayout) bindings[25]
            , (com.google.android.material.textfield.TextInputLayout) bindings[26]
            , (com.google.android.material.textfield.TextInputLayout) bindings[24]
            , (android.widget.ImageView) bindings[13]
            , (android.widget.TextView) bindings[14]
            , (android.widget.TextView) bindings[23]
            , (android.widget.TextView) bindings[17]
            );
        // Clears the tags that marked these views for lookup, now that each one is held in a
        // field.
        this.checkbox1.setTag(null);
        this.checkbox2.setTag(null);
        this.checkbox3.setTag(null);
        this.checkbox4.setTag(null);
        this.editComment.setTag(null);
        this.editDate.setTag(null);
        this.editFaxNum.setTag(null);
        this.editFrom.setTag(null);
        this.editPages.setTag(null);
        this.editSubject.setTag(null);
        this.editTo.setTag(null);
        this.mTempCard.setTag(null);
        // Stores this binding in the root view's tag so that it can be found from the view later.
        setRootTag(root);
        // Leaves the dirty bits at 0x2, so the first pass both fills the views and installs the
        // listeners.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns rather than ORs: 0x2 alone covers everything, because executeBindings
                // tests 0x3 for values and 0x2 for listeners.
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any set bit, whether from setData2, a whole-object change or invalidateAll, means
            // the views are out of date.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // 2 is the id of the data2 variable
        if (2 == variableId) {
            setData2((fax.app.Cover_data) variable);
        }
        else {
            // Unknown ids are reported back as false, so the caller knows this layout has no such
            // variable.
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setData2(@Nullable fax.app.Cover_data Data2) {
        // Moves the change observer in slot 0 from the previous object to the new one, so notices
        // from the new object reach onFieldChange.
        updateRegistration(0, Data2);
        this.mData2 = Data2;
        synchronized(this) {
            // Bit 0x1 alone refreshes the values but not the listeners, which stay installed from
            // the first pass.
            mDirtyFlags |= 0x1L;
        }
        // Property id 2 is the same data2 id that setVariable accepts.
        notifyPropertyChanged(2);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Slot 0 is the only observed object; any other slot is ignored and returns false.
        switch (localFieldId) {
            case 0 :
                return onChangeData2((fax.app.Cover_data) object, fieldId);
        }
        return false;
    }
    private boolean onChangeData2(fax.app.Cover_data Data2, int fieldId) {
        // 0 stands for a change of the whole object
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        // A notice for a single property returns false and sets no bit, so the form refreshes only
        // on a whole-object notice or a new setData2 call.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Takes a snapshot of the bits and clears them under the lock. A change that arrives while
        // this pass runs sets a fresh bit for the next pass instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        boolean dataCheck3Boolean = false;
        java.lang.String dataTo = null;
        java.lang.String dataComment = null;
        java.lang.String dataSubject = null;
        boolean dataCheck2Boolean = false;
        java.lang.String dataDate = null;
        boolean dataCheck4Boolean = false;
        fax.app.Cover_data data2 = mData2;
        java.lang.String dataFax_num = null;
        java.lang.String dataFrom = null;
        boolean dataCheck1Boolean = false;
        java.lang.String dataPages = null;

        // Either bit means the values must be read. With data2 null the locals keep their
        // defaults, so the seven text widgets get null text and the four checkboxes are unchecked.
        if ((dirtyFlags & 0x3L) != 0) {



                if (data2 != null) {
                    // read data2.check3
                    dataCheck3Boolean = data2.isCheck3();
                    // read data2.to
                    dataTo = data2.getTo();
                    // read data2.comment
                    dataComment = data2.getComment();
                    // read data2.subject
                    dataSubject = data2.getSubject();
                    // read data2.check2
                    dataCheck2Boolean = data2.isCheck2();
                    // read data2.date
                    dataDate = data2.getDate();
                    // read data2.check4
                    dataCheck4Boolean = data2.isCheck4();
                    // read data2.fax_num
                    dataFax_num = data2.getFax_num();
                    // read data2.from
                    dataFrom = data2.getFrom();
                    // read data2.check1
                    dataCheck1Boolean = data2.isCheck1();
                    // read data2.pages
                    dataPages = data2.getPages();
                }
        }
        // For example, after setData2 the bits are 0x1: 0x1 & 0x3 is not 0, so this block runs,
        // and 0x1 & 0x2 is 0, so the listener block below is skipped.
        if ((dirtyFlags & 0x3L) != 0) {

            CompoundButtonBindingAdapter.setChecked(this.checkbox1, dataCheck1Boolean);
            CompoundButtonBindingAdapter.setChecked(this.checkbox2, dataCheck2Boolean);
            CompoundButtonBindingAdapter.setChecked(this.checkbox3, dataCheck3Boolean);
            CompoundButtonBindingAdapter.setChecked(this.checkbox4, dataCheck4Boolean);
            TextViewBindingAdapter.setText(this.editComment, dataComment);
            // editDate is filled here but gets no watcher below, unlike the other six text
            // widgets, so edits to it never reach data2.
            TextViewBindingAdapter.setText(this.editDate, dataDate);
            TextViewBindingAdapter.setText(this.editFaxNum, dataFax_num);
            TextViewBindingAdapter.setText(this.editFrom, dataFrom);
            TextViewBindingAdapter.setText(this.editPages, dataPages);
            TextViewBindingAdapter.setText(this.editSubject, dataSubject);
            TextViewBindingAdapter.setText(this.editTo, dataTo);
        }
        // Runs only after invalidateAll, which the constructor calls, so the listeners are
        // attached on a full invalidation and not on every data change.
        if ((dirtyFlags & 0x2L) != 0) {

            // The null leaves no plain checked-change listener; only the inverse listener reacts
            // when the box is toggled.
            CompoundButtonBindingAdapter.setListeners(this.checkbox1, null, checkbox1androidCheckedAttrChanged);
            CompoundButtonBindingAdapter.setListeners(this.checkbox2, null, checkbox2androidCheckedAttrChanged);
            CompoundButtonBindingAdapter.setListeners(this.checkbox3, null, checkbox3androidCheckedAttrChanged);
            CompoundButtonBindingAdapter.setListeners(this.checkbox4, null, checkbox4androidCheckedAttrChanged);
            // The three nulls leave the before, on and after text callbacks unset; only the
            // inverse listener reacts to edits.
            TextViewBindingAdapter.setTextWatcher(this.editComment, null, null, null, editCommentandroidTextAttrChanged);
            TextViewBindingAdapter.setTextWatcher(this.editFaxNum, null, null, null, editFaxNumandroidTextAttrChanged);
            TextViewBindingAdapter.setTextWatcher(this.editFrom, null, null, null, editFromandroidTextAttrChanged);
            TextViewBindingAdapter.setTextWatcher(this.editPages, null, null, null, editPagesandroidTextAttrChanged);
            TextViewBindingAdapter.setTextWatcher(this.editSubject, null, null, null, editSubjectandroidTextAttrChanged);
            TextViewBindingAdapter.setTextWatcher(this.editTo, null, null, null, editToandroidTextAttrChanged);
        }
    }
    /**
     * Runs when checkbox1 is toggled and copies its checked state into data2 through setCheck1; it
     * does nothing while no object is bound.
     */
    private InverseBindingListener checkbox1androidCheckedAttrChanged = new InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of data2.check1
            //         is data2.setCheck1((boolean) callbackArg_0)
            boolean callbackArg_0 = checkbox1.isChecked();
            // localize variables for thread safety
            // data2 != null
            boolean data2JavaLangObjectNull = false;
            // data2
            fax.app.Cover_data data2 = mData2;



            data2JavaLangObjectNull = (data2) != (null);
            if (data2JavaLangObjectNull) {


                data2.setCheck1(((boolean) (callbackArg_0)));
            }
        }
    };
    /**
     * Same write-back for checkbox2, into setCheck2.
     */
    private InverseBindingListener checkbox2androidCheckedAttrChanged = new InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of data2.check2
            //         is data2.setCheck2((boolean) callbackArg_0)
            boolean callbackArg_0 = checkbox2.isChecked();
            // localize variables for thread safety
            // data2 != null
            boolean data2JavaLangObjectNull = false;
            // data2
            fax.app.Cover_data data2 = mData2;



            data2JavaLangObjectNull = (data2) != (null);
            if (data2JavaLangObjectNull) {


                data2.setCheck2(((boolean) (callbackArg_0)));
            }
        }
    };
    /**
     * Same write-back for checkbox3, into setCheck3.
     */
    private InverseBindingListener checkbox3androidCheckedAttrChanged = new InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of data2.check3
            //         is data2.setCheck3((boolean) callbackArg_0)
            boolean callbackArg_0 = checkbox3.isChecked();
            // localize variables for thread safety
            // data2
            fax.app.Cover_data data2 = mData2;
            // data2 != null
            boolean data2JavaLangObjectNull = false;



            data2JavaLangObjectNull = (data2) != (null);
            if (data2JavaLangObjectNull) {


                data2.setCheck3(((boolean) (callbackArg_0)));
            }
        }
    };
    /**
     * Same write-back for checkbox4, into setCheck4.
     */
    private InverseBindingListener checkbox4androidCheckedAttrChanged = new InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of data2.check4
            //         is data2.setCheck4((boolean) callbackArg_0)
            boolean callbackArg_0 = checkbox4.isChecked();
            // localize variables for thread safety
            // data2 != null
            boolean data2JavaLangObjectNull = false;
            // data2
            fax.app.Cover_data data2 = mData2;



            data2JavaLangObjectNull = (data2) != (null);
            if (data2JavaLangObjectNull) {


                data2.setCheck4(((boolean) (callbackArg_0)));
            }
        }
    };
    /**
     * Runs after each text change in editComment. getTextString gives the current text as a
     * String, which is stored through setComment when an object is bound.
     */
    private InverseBindingListener editCommentandroidTextAttrChanged = new InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of data2.comment
            //         is data2.setComment((java.lang.String) callbackArg_0)
            java.lang.String callbackArg_0 = TextViewBindingAdapter.getTextString(editComment);
            // localize variables for thread safety
            // data2
            fax.app.Cover_data data2 = mData2;
            // data2 != null
            boolean data2JavaLangObjectNull = false;



            data2JavaLangObjectNull = (data2) != (null);
            if (data2JavaLangObjectNull) {




                data2.setComment(((java.lang.String) (callbackArg_0)));
            }
        }
    };
    /**
     * Copies the fax number field back through setFax_num on every change, including text filled
     * in by the autocomplete field.
     */
    private InverseBindingListener editFaxNumandroidTextAttrChanged = new InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of data2.fax_num
            //         is data2.setFax_num((java.lang.String) callbackArg_0)
            java.lang.String callbackArg_0 = TextViewBindingAdapter.getTextString(editFaxNum);
            // localize variables for thread safety
            // data2
            fax.app.Cover_data data2 = mData2;
            // data2 != null
            boolean data2JavaLangObjectNull = false;



            data2JavaLangObjectNull = (data2) != (null);
            if (data2JavaLangObjectNull) {




                data2.setFax_num(((java.lang.String) (callbackArg_0)));
            }
        }
    };
    /**
     * Copies the sender field back through setFrom on every change when an object is bound.
     */
    private InverseBindingListener editFromandroidTextAttrChanged = new InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of data2.from
            //         is data2.setFrom((java.lang.String) callbackArg_0)
            java.lang.String callbackArg_0 = TextViewBindingAdapter.getTextString(editFrom);
            // localize variables for thread safety
            // data2 != null
            boolean data2JavaLangObjectNull = false;
            // data2
            fax.app.Cover_data data2 = mData2;



            data2JavaLangObjectNull = (data2) != (null);
            if (data2JavaLangObjectNull) {




                data2.setFrom(((java.lang.String) (callbackArg_0)));
            }
        }
    };
    /**
     * editPages is a TextView, but its text changes, including those made by code, are still
     * copied back through setPages.
     */
    private InverseBindingListener editPagesandroidTextAttrChanged = new InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of data2.pages
            //         is data2.setPages((java.lang.String) callbackArg_0)
            java.lang.String callbackArg_0 = TextViewBindingAdapter.getTextString(editPages);
            // localize variables for thread safety
            // data2 != null
            boolean data2JavaLangObjectNull = false;
            // data2
            fax.app.Cover_data data2 = mData2;



            data2JavaLangObjectNull = (data2) != (null);
            if (data2JavaLangObjectNull) {




                data2.setPages(((java.lang.String) (callbackArg_0)));
            }
        }
    };
    /**
     * Copies the subject field back through setSubject on every change when an object is bound.
     */
    private InverseBindingListener editSubjectandroidTextAttrChanged = new InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of data2.subject
            //         is data2.setSubject((java.lang.String) callbackArg_0)
            java.lang.String callbackArg_0 = TextViewBindingAdapter.getTextString(editSubject);
            // localize variables for thread safety
            // data2 != null
            boolean data2JavaLangObjectNull = false;
            // data2
            fax.app.Cover_data data2 = mData2;



            data2JavaLangObjectNull = (data2) != (null);
            if (data2JavaLangObjectNull) {




                data2.setSubject(((java.lang.String) (callbackArg_0)));
            }
        }
    };
    /**
     * Copies the recipient field back through setTo on every change when an object is bound.
     */
    private InverseBindingListener editToandroidTextAttrChanged = new InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of data2.to
            //         is data2.setTo((java.lang.String) callbackArg_0)
            java.lang.String callbackArg_0 = TextViewBindingAdapter.getTextString(editTo);
            // localize variables for thread safety
            // data2 != null
            boolean data2JavaLangObjectNull = false;
            // data2
            fax.app.Cover_data data2 = mData2;



            data2JavaLangObjectNull = (data2) != (null);
            if (data2JavaLangObjectNull) {




                data2.setTo(((java.lang.String) (callbackArg_0)));
            }
        }
    };
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): data2
        flag 1 (0x2L): null
    flag mapping end*/
}
