package com.zalbevia.student;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/** Local walker (not committed): the Start program once per walk (walks split by ';'), pictures under target/walk. */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class I11Walk {

    @Test
    public void walk() throws Exception {
        new File("target/walk").mkdirs();
        int n = 0;
        for (String walk : System.getProperty("walk", "").split(";")) {
            n++;
            System.setProperty("start.steps", walk);
            System.out.println("==== walk " + n + ": " + walk);
            try {
                new Start().run();
                Files.copy(new File("target/start.png").toPath(), new File("target/walk/w" + n + ".png").toPath(), StandardCopyOption.REPLACE_EXISTING);
            } catch (Throwable t) {
                System.out.println("!! walk " + n + " failed: " + t);
                t.printStackTrace(System.out);
            }
        }
    }
}
