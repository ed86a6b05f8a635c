// Stand-in for the ticketing service's web sign-in, which is not rebuilt here: the user pastes an
// access token instead.
package ti.to.titoandroid

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import ti.to.titoandroid.helpers.navigateSafe
import ti.to.titoandroid.sdk.models.V2.Auth

class LoginFragment : Fragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_login, container, false)
        val tokenField = view.findViewById<EditText>(R.id.fragment_login_token)
        view.findViewById<Button>(R.id.fragment_login_button).setOnClickListener {
            // Surrounding spaces and line breaks are dropped, so a pasted token ending in a
            // newline still works and one made only of blanks counts as empty.
            val token = tokenField.text.toString().trim()
            if (token.isEmpty()) {
                tokenField.error = getString(R.string.access_token_required)
            } else {
                // The token goes to the preferences, where MainActivity looks at next start to
                // choose the accounts list over this screen.
                Auth(token).save()
                // navigateSafe skips the call when the current destination cannot resolve this
                // action id.
                findNavController().navigateSafe(LoginFragmentDirections.actionGlobalAccountsListFragment())
            }
        }
        return view
    }
}
