/*
 * Shows the sp_fg_waitting layout and nothing else; its init and refresh hooks are empty, so it
 * keeps no state and sends no requests.
 */
package sdk.login.fragment

import com.zaldenia.sdk.R
import com.zaldenia.sdk.common.mvp.fragment.CommonFragment
import com.zaldenia.sdk.model.CommonPresenter

class WaitingFragment : CommonFragment<CommonPresenter>() {

    override fun createPresenter() = CommonPresenter(this, context)


    override fun getLayoutViewId() = R.layout.sp_fg_waitting

    override fun baseInit() {

    }

    override fun openNetUpdateData() {
    }

    override fun onDestroyView() {
        super.onDestroyView()

    }

}
