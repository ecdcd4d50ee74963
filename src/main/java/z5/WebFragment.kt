package z5

import androidx.fragment.app.Fragment

class WebFragment : Fragment()
