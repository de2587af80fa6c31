/*
 * Registers dialog callbacks on the given LibVLC instance so that question dialogs are answered
 * automatically, while the other dialog kinds get empty handlers.
 */
package top.bravelix.app.iplay.view.video.kernel

import org.videolan.libvlc.Dialog
import org.videolan.libvlc.LibVLC

class VLCPlayerHelper {
    companion object {
        fun disableTLS(libvlc: LibVLC) {
            Dialog.setCallbacks(libvlc, object : Dialog.Callbacks {
                override fun onDisplay(dialog: Dialog.QuestionDialog?) {
                    // Answer question dialogs (such as certificate prompts) with the first action, without asking the user
                    dialog?.postAction(1)
                    // Dismisses the dialog right after posting the action, so it does not stay
                    // open once answered.
                    dialog?.dismiss()
                }

                // Login, error and progress dialogs are received but left unanswered by these
                // empty handlers.
                override fun onDisplay(dialog: Dialog.LoginDialog?) {}
                override fun onDisplay(dialog: Dialog.ErrorMessage?) {}
                override fun onDisplay(dialog: Dialog.ProgressDialog?) {}
                override fun onCanceled(dialog: Dialog?) {}
                override fun onProgressUpdate(dialog: Dialog.ProgressDialog?) {}
            })
        }
    }
}
