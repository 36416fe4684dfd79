package fax.app

import androidx.fragment.app.Fragment

/**
 * Step shown by Inbound_new (through CreateFunction.showFragment) when its handler receives
 * message 99. The first commit gives it no content of its own.
 */
class Two_step_authentication1 : Fragment()
