/*
 * Declares a Fragment subclass that adds nothing to Fragment's own behaviour.
 */
package com.velvetec.android.fragments

import androidx.fragment.app.Fragment

class WebHomeFragment : Fragment()
