package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

public class StartTest {

    @Test
    public void firstRunShowsScreen49() throws Exception {
        Phone.start();
        Phone.waitFor(() -> MainCanvas.currentScreenId == 49);
    }
}
