// Stand-in for the removed Kotlin Android Extensions plugin: the view properties it generated for layout activity_bind_email.
package kotlinx.android.synthetic.main.activity_bind_email

import android.app.Activity
import android.widget.ImageView
import com.zaldenia.sdk.R
import com.zaldenia.sdk.common.view.PingFangEditText
import com.zaldenia.sdk.common.view.PingFangTextView

/**
 * Each property calls findViewById on every read and caches nothing. Because the type is non-null,
 * a read before setContentView, or on a screen without the id, fails instead of giving null.
 * fl_back is also declared for layout_agree, so a file can import only one of the two.
 */
val Activity.fl_back: ImageView get() = findViewById<ImageView>(R.id.fl_back)
val Activity.et_email: PingFangEditText get() = findViewById<PingFangEditText>(R.id.et_email)
val Activity.iv_email_clear: ImageView get() = findViewById<ImageView>(R.id.iv_email_clear)
val Activity.et_code: PingFangEditText get() = findViewById<PingFangEditText>(R.id.et_code)
val Activity.iv_code_clear: ImageView get() = findViewById<ImageView>(R.id.iv_code_clear)
/**
 * The generic type acts as a cast: a view of another class under this id throws ClassCastException
 * when read.
 */
val Activity.tv_code_resend: PingFangTextView get() = findViewById<PingFangTextView>(R.id.tv_code_resend)
val Activity.et_password: PingFangEditText get() = findViewById<PingFangEditText>(R.id.et_password)
val Activity.iv_password_eye: ImageView get() = findViewById<ImageView>(R.id.iv_password_eye)
val Activity.tv_submit: PingFangTextView get() = findViewById<PingFangTextView>(R.id.tv_submit)
