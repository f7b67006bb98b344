package drarolin.com.bravitor.dummy;

/**
 * Items of the user list (MyuserRecyclerViewAdapter).
 */
public class DummyContent {

    public static class DummyItem {
        public String content;
        public String details;
    }
}
