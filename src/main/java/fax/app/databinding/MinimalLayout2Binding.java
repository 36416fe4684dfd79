/*
 * Declares typed references to the views of the minimal_layout2 layout and the bound Cover_data
 * variable data2. It also provides the static entry points that build a binding: inflate creates
 * the layout, and bind wraps a view that was already inflated. The overloads without a component
 * argument pass DataBindingUtil's default component to the deprecated forms or to the base class.
 * setData2 is abstract; MinimalLayout2BindingImpl in this package implements it and keeps the
 * views and data2 in sync.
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

public abstract class MinimalLayout2Binding extends ViewDataBinding {
  /**
   * Every view field is final and is set once by the constructor from the view array that the
   * subclass assembles; the annotation promises a view for each id.
   */
  @NonNull
  public final LinearLayout RG1;

  @NonNull
  public final View bottomLine;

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

  /**
   * Declared as a TextView rather than an EditText. The subclass writes the date into it but
   * attaches no text watcher, so its text never flows back into data2.
   */
  @NonNull
  public final TextView editDate;

  @NonNull
  public final AutoCompleteTextView editFaxNum;

  @NonNull
  public final EditText editFrom;

  /**
   * Also a TextView, yet the subclass watches it, so any change to its text is copied back into
   * data2's pages.
   */
  @NonNull
  public final TextView editPages;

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
  public final ImageView logo;

  @NonNull
  public final CardView mTempCard;

  @NonNull
  public final LinearLayout mainLinear;

  @NonNull
  public final ImageView middle;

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
  public final ImageView top;

  @NonNull
  public final TextView txtPages;

  @NonNull
  public final TextView txterror;

  @NonNull
  public final TextView txtfocus;

  /**
   * The Cover_data currently shown in the form. It is null until setData2 is called, and the
   * subclass reads it on every rebind and in every write-back listener.
   */
  @Bindable
  protected Cover_data mData2;

  /**
   * _localFieldCount tells the base class how many observable objects this binding tracks; the
   * subclass passes 1, for data2.
   */
  protected MinimalLayout2Binding(Object _bindingComponent, View _root, int _localFieldCount,
      LinearLayout RG1, View bottomLine, ImageView btncntrycode, CheckBox checkbox1,
      CheckBox checkbox2, CheckBox checkbox3, CheckBox checkbox4, EditText editComment,
      TextView editDate, AutoCompleteTextView editFaxNum, EditText editFrom, TextView editPages,
      EditText editSubject, EditText editTo, ImageView imgContact, View imgView, View imgView1,
      ImageView logo, CardView mTempCard, LinearLayout mainLinear, ImageView middle, TextView plus,
      ImageView signature, TextInputLayout textinputFrom, TextInputLayout textinputSubject,
      TextInputLayout textinputTo, ImageView top, TextView txtPages, TextView txterror,
      TextView txtfocus) {
    super(_bindingComponent, _root, _localFieldCount);
    this.RG1 = RG1;
    this.bottomLine = bottomLine;
    this.btncntrycode = btncntrycode;
    this.checkbox1 = checkbox1;
    this.checkbox2 = checkbox2;
    this.checkbox3 = checkbox3;
    this.checkbox4 = checkbox4;
    this.editComment = editComment;
    this.editDate = editDate;
    this.editFaxNum = editFaxNum;
    this.editFrom = editFrom;
    this.editPages = editPages;
    this.editSubject = editSubject;
    this.editTo = editTo;
    this.imgContact = imgContact;
    this.imgView = imgView;
    this.imgView1 = imgView1;
    this.logo = logo;
    this.mTempCard = mTempCard;
    this.mainLinear = mainLinear;
    this.middle = middle;
    this.plus = plus;
    this.signature = signature;
    this.textinputFrom = textinputFrom;
    this.textinputSubject = textinputSubject;
    this.textinputTo = textinputTo;
    this.top = top;
    this.txtPages = txtPages;
    this.txterror = txterror;
    this.txtfocus = txtfocus;
  }

  /**
   * The subclass implementation also moves change observation to the new object and schedules a
   * rebind, so the views follow the new values.
   */
  public abstract void setData2(@Nullable Cover_data data2);

  @Nullable
  public Cover_data getData2() {
    return mData2;
  }

  /**
   * With attachToRoot false, the inflated view is returned without being added to root, and root
   * only supplies layout parameters.
   */
  @NonNull
  public static MinimalLayout2Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static MinimalLayout2Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<MinimalLayout2Binding>inflateInternal(inflater, R.layout.minimal_layout2, root, attachToRoot, component);
  }

  /**
   * Passes no parent, so the layout is inflated without parent layout parameters and is not
   * attached anywhere.
   */
  @NonNull
  public static MinimalLayout2Binding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static MinimalLayout2Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<MinimalLayout2Binding>inflateInternal(inflater, R.layout.minimal_layout2, null, false, component);
  }

  /**
   * Wraps a view already inflated from minimal_layout2 instead of inflating a new one.
   */
  @NonNull
  public static MinimalLayout2Binding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static MinimalLayout2Binding bind(@NonNull View view, @Nullable Object component) {
    return (MinimalLayout2Binding)bind(component, view, R.layout.minimal_layout2);
  }
}
