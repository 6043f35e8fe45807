package w2;

/**
 * Stand-in for the consent SDK's request parameters, under the name the game's code calls.
 */
public class d_2 {
    public static class a_2 {
        public d_2 a() {
            return new d_2();
        }
    }
}
