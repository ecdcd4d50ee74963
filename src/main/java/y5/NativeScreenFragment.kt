package y5

import androidx.fragment.app.Fragment

class NativeScreenFragment : Fragment()
