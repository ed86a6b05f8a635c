/*
 * Builds a screen whose only view is one TextView and fills it once, when the view is created,
 * from the default Realm; later changes to the stored event are not shown.
 */
package ti.to.titoandroid

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import io.realm.Realm
import ti.to.titoandroid.sdk.models.V2.Event

/**
 * Shows the title of the stored event given as eventId.
 */
class EventDetailFragment : Fragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_event_detail, container, false) as TextView
        Realm.getDefaultInstance().use { realm ->
            val event = realm.where(Event::class.java).equalTo("id", requireArguments().getString("eventId")).findAll()
            // With no matching event, or no attributes, the text is set to null and the view shows
            // nothing.
            view.text = event.firstOrNull()?.attributes?.title
        }
        return view
    }
}
