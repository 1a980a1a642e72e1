/*
 * Fragment that only inflates the placeholder layout, adding no behaviour.
 */
package za.co.evberia.pay.sdk

import androidx.fragment.app.Fragment

class HomeFragment : Fragment(R.layout.evberia_fragment__placeholder)
