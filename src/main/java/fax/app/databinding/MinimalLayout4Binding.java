/*
 * Gives typed access to the views of the minimal_layout4 layout and holds one bindable Cover_data
 * variable, mData4. The fields match those of the minimal_layout3 binding, except that editTo is
 * declared as a plain EditText. The constructor stores whatever views it is handed, and setData4
 * is left abstract, so a concrete subclass must supply the views and refresh them from the data.
 * The static inflate and bind factories all end in ViewDataBinding calls that name
 * R.layout.minimal_layout4.
 */
package fax.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.textfield.TextInputLayout;

import fax.app.Cover_data;
import fax.app.R;

/**
 * Abstract so that a concrete class can own the refresh logic; the public final view fields let
 * callers hold onto views without repeated lookups.
 */
public abstract class MinimalLayout4Binding extends ViewDataBinding {
    @NonNull
    public final LinearLayout RG1;
    @NonNull
    public final ImageView btncntrycode;
    @NonNull
    public final CheckBox checkbox1;
    @NonNull
    public final CheckBox checkbox2;
    @NonNull
    public final CheckBox checkbox3;
    @NonNull
    public final CheckBox checkbox4;
    @NonNull
    public final EditText editComment;
    @NonNull
    public final TextView editDate;
    @NonNull
    public final EditText editEmail;
    @NonNull
    public final AutoCompleteTextView editFaxNum;
    @NonNull
    public final EditText editFrom;
    @NonNull
    public final TextView editPages;
    @NonNull
    public final EditText editPhone;
    @NonNull
    public final EditText editSubject;
    @NonNull
    public final EditText editTo;
    @NonNull
    public final ImageView imgContact;
    @NonNull
    public final View imgView;
    @NonNull
    public final View imgView1;
    @NonNull
    public final ImageView ivFax;
    @NonNull
    public final LinearLayout linearSpace;
    @NonNull
    public final ImageView logo;
    @NonNull
    public final CardView mTempCard;
    @NonNull
    public final LinearLayout mainLinear;
    @NonNull
    public final TextView plus;
    @NonNull
    public final ImageView signature;
    @NonNull
    public final TextInputLayout textinputFrom;
    @NonNull
    public final TextInputLayout textinputSubject;
    @NonNull
    public final TextInputLayout textinputTo;
    @NonNull
    public final TextView txtPages;
    @NonNull
    public final TextView txterror;
    @NonNull
    public final TextView txtfocus;
    @Bindable
    protected Cover_data mData4;

    /**
     * _localFieldCount tells the base class how many observable objects to track. The views are
     * stored without checks in argument order, so a mismatched argument list would put views into
     * the wrong fields.
     */
    protected MinimalLayout4Binding(Object _bindingComponent, View _root, int _localFieldCount,
        LinearLayout RG1, ImageView btncntrycode, CheckBox checkbox1, CheckBox checkbox2,
        CheckBox checkbox3, CheckBox checkbox4, EditText editComment, TextView editDate,
        EditText editEmail, AutoCompleteTextView editFaxNum, EditText editFrom, TextView editPages,
        EditText editPhone, EditText editSubject, EditText editTo, ImageView imgContact,
        View imgView, View imgView1, ImageView ivFax, LinearLayout linearSpace, ImageView logo,
        CardView mTempCard, LinearLayout mainLinear, TextView plus, ImageView signature,
        TextInputLayout textinputFrom, TextInputLayout textinputSubject,
        TextInputLayout textinputTo, TextView txtPages, TextView txterror, TextView txtfocus) {
        // Must come first, as Java requires; it hands the root view and component to the base
        // class before any field is set.
        super(_bindingComponent, _root, _localFieldCount);
        this.RG1 = RG1;
        this.btncntrycode = btncntrycode;
        this.checkbox1 = checkbox1;
        this.checkbox2 = checkbox2;
        this.checkbox3 = checkbox3;
        this.checkbox4 = checkbox4;
        this.editComment = editComment;
        this.editDate = editDate;
        this.editEmail = editEmail;
        this.editFaxNum = editFaxNum;
        this.editFrom = editFrom;
        this.editPages = editPages;
        this.editPhone = editPhone;
        this.editSubject = editSubject;
        this.editTo = editTo;
        this.imgContact = imgContact;
        this.imgView = imgView;
        this.imgView1 = imgView1;
        this.ivFax = ivFax;
        this.linearSpace = linearSpace;
        this.logo = logo;
        this.mTempCard = mTempCard;
        this.mainLinear = mainLinear;
        this.plus = plus;
        this.signature = signature;
        this.textinputFrom = textinputFrom;
        this.textinputSubject = textinputSubject;
        this.textinputTo = textinputTo;
        this.txtPages = txtPages;
        this.txterror = txterror;
        this.txtfocus = txtfocus;
    }

    /**
     * Subclasses decide how storing the variable marks the views for refresh. Null is allowed by
     * the annotation.
     */
    public abstract void setData4(@Nullable Cover_data data4);
    @Nullable
    public Cover_data getData4() {
        return mData4;
    }

    @NonNull
    public static MinimalLayout4Binding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // Fills in the default binding component so callers avoid the deprecated overload.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static MinimalLayout4Binding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        // Inflates minimal_layout4 under root, attaching it only when attachToRoot is true, and
        // returns its binding with the type fixed by the explicit type argument.
        return ViewDataBinding.<MinimalLayout4Binding>inflateInternal(inflater, R.layout.minimal_layout4, root, attachToRoot, component);
    }
    @NonNull
    public static MinimalLayout4Binding inflate(@NonNull LayoutInflater inflater) {
        // Forwards without a parent, so the returned root view is detached.
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static MinimalLayout4Binding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
        // With a null root and false, the caller is responsible for adding the returned root view
        // to a container.
        return ViewDataBinding.<MinimalLayout4Binding>inflateInternal(inflater, R.layout.minimal_layout4, null, false, component);
    }
    public static MinimalLayout4Binding bind(@NonNull View view) {
        // Wraps a view tree that was already inflated, using the default component; no views are
        // created.
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    public static MinimalLayout4Binding bind(@NonNull View view, @Nullable Object component) {
        // The cast holds only for a view inflated from minimal_layout4, since the base lookup is
        // keyed by that layout id.
        return (MinimalLayout4Binding)bind(component, view, R.layout.minimal_layout4);
    }
}
