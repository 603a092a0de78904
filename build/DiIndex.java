/** Loads the core's Di, whose scan writes its component index under the working directory (see build/android.py). */
public class DiIndex {
    public static void main(String[] args) throws Exception {
        Class.forName("cz.valnovia.decko.common.di.Di");
    }
}
