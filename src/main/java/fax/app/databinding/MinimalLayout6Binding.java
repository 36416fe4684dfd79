/*
 * Holds typed references to the views of the minimal_layout6 cover form and a bindable Cover_data
 * variable. It also offers static entry points that inflate that layout or attach to an existing
 * view. Each entry point goes through ViewDataBinding with R.layout.minimal_layout6, and the
 * overloads without a component use DataBindingUtil's default. A concrete subclass supplies
 * setData6 and hands the views to the constructor, which stores them in final fields.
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
import android.widget.RelativeLayout;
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

public abstract class MinimalLayout6Binding extends ViewDataBinding {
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
  public final LinearLayout linearSpace;

  @NonNull
  public final ImageView logo;

  @NonNull
  public final CardView mTempCard;

  @NonNull
  public final RelativeLayout mainLinear;

  @NonNull
  public final LinearLayout mainLinear2;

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

  /**
   * The Cover_data shown by this layout. Subclasses assign it in setData6; getData6 returns it,
   * and it is null until one is set.
   */
  @Bindable
  protected Cover_data mData6;

  /**
   * _localFieldCount tells ViewDataBinding how many observable objects the subclass tracks. The
   * views arrive already cast and are kept in final fields, so they cannot be replaced after
   * construction.
   */
  protected MinimalLayout6Binding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView btncntrycode, CheckBox checkbox1, CheckBox checkbox2, CheckBox checkbox3,
      CheckBox checkbox4, EditText editComment, TextView editDate, EditText editEmail,
      AutoCompleteTextView editFaxNum, EditText editFrom, TextView editPages, EditText editPhone,
      EditText editSubject, EditText editTo, ImageView imgContact, View imgView, View imgView1,
      LinearLayout linearSpace, ImageView logo, CardView mTempCard, RelativeLayout mainLinear,
      LinearLayout mainLinear2, TextView plus, ImageView signature, TextInputLayout textinputFrom,
      TextInputLayout textinputSubject, TextInputLayout textinputTo, TextView txtPages,
      TextView txterror, TextView txtfocus) {
    super(_bindingComponent, _root, _localFieldCount);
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
    this.linearSpace = linearSpace;
    this.logo = logo;
    this.mTempCard = mTempCard;
    this.mainLinear = mainLinear;
    this.mainLinear2 = mainLinear2;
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
   * Implementations decide how the object is observed and when the views refresh.
   */
  public abstract void setData6(@Nullable Cover_data data6);

  @Nullable
  public Cover_data getData6() {
    return mData6;
  }

  @NonNull
  public static MinimalLayout6Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Overloads without a component pass DataBindingUtil.getDefaultComponent() to the full
    // overload.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static MinimalLayout6Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // root supplies layout parameters and, when attachToRoot is true, receives the inflated view.
    return ViewDataBinding.<MinimalLayout6Binding>inflateInternal(inflater, R.layout.minimal_layout6, root, attachToRoot, component);
  }

  @NonNull
  public static MinimalLayout6Binding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static MinimalLayout6Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates with no parent and without attaching, so the returned root view is not placed in
    // any container.
    return ViewDataBinding.<MinimalLayout6Binding>inflateInternal(inflater, R.layout.minimal_layout6, null, false, component);
  }

  public static MinimalLayout6Binding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static MinimalLayout6Binding bind(@NonNull View view, @Nullable Object component) {
    // Looks up or creates the binding for view under layout id R.layout.minimal_layout6 and casts
    // the result to this type.
    return (MinimalLayout6Binding)bind(component, view, R.layout.minimal_layout6);
  }
}
