/*
 * Collects feedback text, a phone number and up to three images, then submits them. Images are
 * added one slot at a time. onClick opens the photo dialog only for the slot that currentImage
 * points at. onResume reads the chosen file path from DataManager's shared object, previews it and
 * uploads it. A successful upload stores the server path, advances currentImage and reveals the
 * next slot. Submit validates the text and phone, then sends whichever paths were stored.
 */
package com.solbetro.cherywatch.fragment;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import com.solbetro.cherywatch.R;
import com.solbetro.cherywatch.activity.BaseActivity;
import com.solbetro.cherywatch.bean.UploadImageBean;
import com.solbetro.cherywatch.http.HttpMethods;
import com.solbetro.cherywatch.http.ProgressSubscriber;
import com.solbetro.cherywatch.http.SubscriberOnNextListener;
import com.solbetro.cherywatch.manager.DataManager;
import com.solbetro.cherywatch.utils.NetUtil;
import com.solbetro.cherywatch.utils.Utils;

import java.io.File;

/**
 * 意见反馈
 */
public class FeedBackFragment extends BaseFragment {

	private EditText contentEdit, phoneEdit;
	/**
	 * Server paths from successful uploads; unused slots stay null and are submitted as null.
	 */
	private String path1, path2, path3;
	/**
	 * Index of the next image slot, from 0 to 3. It advances only inside an upload's success
	 * callback, so a failed upload leaves the same slot open for another try.
	 */
	private int currentImage;

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_feedback;
	}

	@Override
	protected void onViewCreated(View rootView) {
		contentEdit = rootView.findViewById(R.id.feedback_content);
		phoneEdit = rootView.findViewById(R.id.edit_phone);
		setText(R.id.tvTitle, R.string.feedback);
		setViewsOnClickListener(R.id.add_image_one, R.id.add_image_two,
				R.id.add_image_three, R.id.submit);
	}

	@Override
	public void updateUIText() {
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.e("fjh", "FeedBackFragment on resume");
		// With no network the method returns before the shared object is read or cleared, so a
		// picked image stays there until a later resume with a connection.
		if (!NetUtil.isConnected(getActivity())) {
			showToast(getString(R.string.qjcwl));
			return;
		}
		if (DataManager.getInstance().getObject() != null
				&& DataManager.getInstance().getObject() instanceof String) {
			// The three branches differ only in the target view, the path field filled and what is
			// shown on success.
			if (currentImage == 0) {
				File file = new File((String) DataManager.getInstance()
						.getObject());
				Utils.loadImage(R.drawable.add_image, Uri.fromFile(file),
						fv(R.id.add_image_one));
				HttpMethods
						.getInstance()
						.upload_user_comment_pic(
								DataManager.getInstance().getMyUserInfo()
										.getAccess_token(),
								file,
								new ProgressSubscriber<UploadImageBean>(
										new SubscriberOnNextListener<UploadImageBean>() {
											@Override
											public void onNext(
													UploadImageBean bean,
													String msg) {
												Log.e("fjh",
														bean.getPath() + "路径");
												path1 = bean.getPath();
												currentImage = 1;
												setViewVisible(R.id.add_image_two);
											}
										}, getActivity(),
										(BaseActivity) getActivity()));
			} else if (currentImage == 1) {
				File file = new File((String) DataManager.getInstance()
						.getObject());
				Utils.loadImage(R.drawable.add_image, Uri.fromFile(file),
						fv(R.id.add_image_two));
				HttpMethods
						.getInstance()
						.upload_user_comment_pic(
								DataManager.getInstance().getMyUserInfo()
										.getAccess_token(),
								file,
								new ProgressSubscriber<UploadImageBean>(
										new SubscriberOnNextListener<UploadImageBean>() {
											@Override
											public void onNext(
													UploadImageBean bean,
													String msg) {
												Log.e("fjh",
														bean.getPath() + "路径");
												path2 = bean.getPath();
												currentImage = 2;
												setViewVisible(R.id.add_image_three);
											}
										}, getActivity(),
										(BaseActivity) getActivity()));
			} else if (currentImage == 2) {
				File file = new File((String) DataManager.getInstance()
						.getObject());
				Utils.loadImage(R.drawable.add_image, Uri.fromFile(file),
						fv(R.id.add_image_three));
				HttpMethods
						.getInstance()
						.upload_user_comment_pic(
								DataManager.getInstance().getMyUserInfo()
										.getAccess_token(),
								file,
								new ProgressSubscriber<UploadImageBean>(
										new SubscriberOnNextListener<UploadImageBean>() {
											@Override
											public void onNext(
													UploadImageBean bean,
													String msg) {
												Log.e("fjh",
														bean.getPath() + "路径");
												path3 = bean.getPath();
												currentImage = 3;
												// The third image fills the last slot, so no further
												// slot is revealed; the text_image view is hidden
												// instead.
												setViewInvisible(R.id.text_image);
											}
										}, getActivity(),
										(BaseActivity) getActivity()));
			}
			// Clearing the object means each picked image is previewed and uploaded once.
			DataManager.getInstance().setObject(null);
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.add_image_one:
			// Tapping any slot other than the current one does nothing.
			if (currentImage == 0) {
				((BaseActivity) getActivity()).showSelectPhotoTypeDialog();
			}
			break;
		case R.id.add_image_two:
			if (currentImage == 1) {
				((BaseActivity) getActivity()).showSelectPhotoTypeDialog();
			}
			break;
		case R.id.add_image_three:
			if (currentImage == 2) {
				((BaseActivity) getActivity()).showSelectPhotoTypeDialog();
			}
			break;
		case R.id.submit:
			// Checks run in order: content present and at least 10 characters after trimming,
			// phone present and accepted by Utils.isMobileNumber, then network. Each failure shows
			// a toast and stops.
			String content = contentEdit.getText().toString().trim();
			if (TextUtils.isEmpty(content)) {
				showToast(getString(R.string.edit_content_null));
				return;
			}
			if (content.length() < 10) {
				showToast(getString(R.string.edit_content_length));
				return;
			}
			String phone = phoneEdit.getText().toString().trim();
			Log.e("fjh", phone + "手机号");
			if (TextUtils.isEmpty(phone)) {
				showToast(getString(R.string.qsrsjh));
				return;
			}
			if (!Utils.isMobileNumber(phone)) {
				showToast(getString(R.string.qsrzqsjh));
				return;
			}
			
			if (!NetUtil.isConnected(getActivity())) {
				showToast(getString(R.string.qjcwl));
				return;
			}

			Log.e("fjh", path1 + "=path1" + path2 + "=path2" + path3 + "=path3");
			// Images are optional; on success a toast is shown and the page goes back.
			HttpMethods
					.getInstance()
					.submit_user_comment(
							DataManager.getInstance().getMyUserInfo()
									.getAccess_token(), phone, content, path1,
							path2, path3,
							new ProgressSubscriber<Object>(
									new SubscriberOnNextListener() {
										@Override
										public void onNext(Object t, String msg) {
											showToast(getString(R.string.feed_back_success));
											((BaseActivity) getActivity())
													.goBack();
										}
									}, getActivity(), false,
									(BaseActivity) getActivity()));
		}
	}
}
