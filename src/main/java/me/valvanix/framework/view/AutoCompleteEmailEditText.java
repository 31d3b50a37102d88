/*
 * Provides an email field with a clear button and a drop-down of address completions. The
 * constructor inflates the layout and sets the AutoAdapter on the AutoCompleteTextView.
 * onAttachedToWindow then registers this view as the field's text watcher and as the clear
 * button's click listener. On each edit, afterTextChanged rebuilds the adapter's list from the
 * part before the '@' plus each stored suffix, then forwards the event to any watcher given
 * through setTextChangedListener. The adapter's filter returns that list unchanged, so the
 * drop-down shows just what afterTextChanged built.
 */
package me.valvanix.framework.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import me.valvanix.framework.R;

public class AutoCompleteEmailEditText extends RelativeLayout implements View.OnClickListener, TextWatcher {

	public AutoCompleteTextView mEmailInput;
	public ImageView mBtnClear;

	private AutoAdapter myAdapter; // 自定义的适配器

	/**
	 * Optional outside listener; each of the three TextWatcher callbacks passes its arguments on
	 * to it when it is non-null.
	 */
	public TextWatcher mTextWatcher;

	// 填充邮箱的下拉列表
	private String emailSuffix[] = { "@163.com", "@126.com", "@sina.com", "@qq.com", "@sina.cn", "@gmail.com",
			"@hotmail.com", "@sohu.com" };

	public AutoCompleteEmailEditText(Context context) {
		this(context, null);
	}

	public AutoCompleteEmailEditText(Context context, AttributeSet attrs) {
		super(context, attrs);

		// Inflating with attachToRoot true makes the inflated views children of this layout, so
		// the findViewById calls below can reach the input and the clear image.
		LayoutInflater.from(context).inflate(R.layout.auto_email, this, true);

		mEmailInput = (AutoCompleteTextView) findViewById(R.id.email);
		mBtnClear = (ImageView) findViewById(R.id.ximage);

		// The hint is applied only when the attribute is present; the typed array is recycled
		// afterwards, as the platform requires.
		TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.AutoEmail, 0, 0);
		CharSequence hint = typedArray.getString(R.styleable.AutoEmail_hint);
		if (hint != null) {
			mEmailInput.setHint(hint.toString());
		}
		typedArray.recycle();

		myAdapter = new AutoAdapter(context);
		mEmailInput.setAdapter(myAdapter); // 为账号输入框添加适配器

	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();

		// Removed first, so that attaching again does not add the watcher twice.
		mEmailInput.removeTextChangedListener(this);
		mEmailInput.addTextChangedListener(this);
		mBtnClear.setOnClickListener(this);
	}

	public String getText() {
		return mEmailInput.getText().toString();
	}

	public void clear() {
		mEmailInput.setText(null);
	}

	public void setHintText(String hint) {
		mEmailInput.setHint(hint);
	}

	public void setHintText(int resId) {
		mEmailInput.setHint(resId);
	}

	/**
	 * Only one listener is kept: a later call replaces the earlier one, and null stops forwarding.
	 */
	public void setTextChangedListener(TextWatcher tw) {
		mTextWatcher = tw;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.ximage) {
			mEmailInput.setText(null);
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		if (null != mTextWatcher) {
			mTextWatcher.beforeTextChanged(s, start, count, after);
		}
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		if (null != mTextWatcher) {
			mTextWatcher.onTextChanged(s, start, before, count);
		}
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Empty text hides the clear button and drops the old suggestions.
		if (TextUtils.isEmpty(s.toString())) {
			mBtnClear.setVisibility(View.INVISIBLE);
			myAdapter.dataList.clear();
		} else {
			mBtnClear.setVisibility(View.VISIBLE);
			// Suggestions are built only when an '@' is present, the text does not start with it,
			// and no '.com' has been typed yet. For 'bob@q', the front is 'bob' and the end is
			// '@q'; only the suffix beginning '@q' yields a candidate containing '@q', so that one
			// address is the single suggestion.
			if (s.toString().contains("@") && s.toString().charAt(0) != '@' && !s.toString().contains(".com")) {
				int index = s.toString().indexOf("@"); // @的位置
				myAdapter.dataList.clear(); // 清空适配器中的数据
				myAdapter.notifyDataSetChanged();
				String frontString = s.toString().substring(0, index);
				String endString = s.toString().substring(s.toString().indexOf("@"));
				for (int i = 0; i < emailSuffix.length; i++) {
					String tempString = frontString + emailSuffix[i];
					if (tempString.contains(endString)) { // 去除匹配不了的账号后缀
						myAdapter.dataList.add(tempString);
					}
				}
				myAdapter.notifyDataSetChanged();
				// A threshold of 1 lets the drop-down open for short input, and showDropDown
				// forces it open right after the list changes.
				mEmailInput.setThreshold(1);
				mEmailInput.showDropDown(); // 显示下拉提示
			} else {
				mEmailInput.dismissDropDown(); // 影藏下拉提示
				myAdapter.dataList.clear(); // 清空适配器中的数据
			}
		}
		// The outside watcher runs only after the suggestions and clear button have been updated.
		if (null != mTextWatcher) {
			mTextWatcher.afterTextChanged(s);
		}
	}

	public void setText(String username) {
		mEmailInput.setText(username);
		// The button is only shown here, never hidden; for empty text the watcher, once attached,
		// hides it in afterTextChanged.
		if (!TextUtils.isEmpty(username)) {
			mBtnClear.setVisibility(View.VISIBLE);
		}
	}

	public void setSelection(int selection) {
		mEmailInput.setSelection(selection);
	}

	public static class AutoAdapter extends BaseAdapter implements Filterable {

		private Context mContext;
		/**
		 * Written directly by the enclosing view's afterTextChanged; getCount, getItem and getView
		 * read it by position.
		 */
		private List<String> dataList = new ArrayList<String>();
		private MyFilter mfilter;

		public AutoAdapter(Context context) {
			mContext = context;
		}

		@Override
		public int getCount() {
			return this.dataList.size();
		}

		@Override
		public Object getItem(int position) {
			return this.dataList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Row ids are simply positions in the current list.
			return position;
		}

		@SuppressLint("ResourceAsColor")
		@Override
		public View getView(int positino, View conterView, ViewGroup arg2) {
			ViewHolder holder;
			// Reuses a recycled row and its cached ViewHolder instead of inflating the row and
			// looking up the TextView again.
			if (conterView == null) {
				holder = new ViewHolder();
				conterView = LayoutInflater.from(mContext).inflate(R.layout.auto_email_item, null);
				holder.tv = (TextView) conterView.findViewById(R.id.tv);
				conterView.setTag(holder);
			} else {
				holder = (ViewHolder) conterView.getTag();
			}
			holder.tv.setText(this.dataList.get(positino)); // 为TextView赋值
			return conterView;
		}

		@Override
		public Filter getFilter() {
			// Created on first use and returned again on every later call.
			if (mfilter == null) {
				mfilter = new MyFilter();
			}
			return mfilter;
		}

		public class ViewHolder {
			TextView tv;
		}

		// 自定义过滤器，直接返回当前的候选列表
		private class MyFilter extends Filter {
			@Override
			protected FilterResults performFiltering(CharSequence constraint) {
				FilterResults results = new FilterResults();
				if (dataList == null) {
					dataList = new ArrayList<String>();
				}

				results.values = dataList;
				results.count = dataList.size();
				return results;
			}

			@Override
			protected void publishResults(CharSequence constraint, FilterResults results) {
				// An empty result invalidates the data set rather than just signalling a change.
				if (dataList.size() > 0) {
					notifyDataSetChanged();
				} else {
					notifyDataSetInvalidated();
				}
			}
		}
	}

}
