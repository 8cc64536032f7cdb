package assetgen;

import java.io.File;

/**
 * Makes the game's data files: java assetgen.GenerateAssets assetsDir [2d|3d] (both by default).
 * Run from the project root; the outputs are committed and a run reproduces them byte for byte.
 */
public class GenerateAssets {

    public static void main(String[] args) throws Exception {
        System.setProperty("java.awt.headless", "true");
        File dir = new File(args[0]);
        String part = args.length > 1 ? args[1] : "";
        if (!part.equals("3d")) {
            Gen2D.generate(dir);
        }
        if (!part.equals("2d")) {
            Gen3D.generate(dir);
        }
    }
}
