// Stand-in for the removed Kotlin Android Extensions plugin: the view properties it generated for layout layout_agree.
package kotlinx.android.synthetic.main.layout_agree

import android.app.Activity
import android.widget.ImageView
import com.zaldenia.sdk.R

val Activity.fl_back: ImageView get() = findViewById<ImageView>(R.id.fl_back)
