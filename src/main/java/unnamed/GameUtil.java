/*
 * Static helpers for a MIDP board game: nearest-neighbour image scaling, laying out and separating
 * the 19 opening pieces, text splitting and word wrapping, big-endian int decoding, segment–circle
 * hit tests, aiming a point behind a piece, and a Newton-iteration arccos. The helpers are
 * independent, except that lineHitsCircle keeps its intermediates in the public static scratch
 * fields and both wrap methods rely on splitTokens and vectorToStrings.
 */
package unnamed;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameUtil {
    public static float
        restitution = 0.6f,
        friction = 0.2f;
    public static BitmapFont
                fontNormal = BitmapFont.getHeadingFont(),
                fontBold   = BitmapFont.getHeadingFont(),
                fontSmall  = BitmapFont.getSmallFont();
    public static float  gravityScale = 1.0f;
    public static byte   messageEnd = Byte.MAX_VALUE;

    /**
     * For each destination pixel a 1x1 clip is set and the whole source is drawn shifted so that
     * source pixel x*wsrc/w lands on x; with wsrc 100 and w 50, pixel 10 shows source pixel 20. A
     * same-size request returns src itself, otherwise an immutable copy of the buffer.
     */
    public static Image
        scaleImage(Image src, int w, int h) {
        int wsrc = src.getWidth();
        int hsrc = src.getHeight();
        if ((wsrc == w) && (hsrc == h)) return src;
        Image dst  = Image.createImage(w, h);
        Graphics g = dst.getGraphics();
        for (int y = 0; y < h; y++)
            for (int x = 0; x < w; x++) {
                g.setClip(x, y, 1, 1);
                g.drawImage(src, x - x * wsrc / w,
                                y - y * hsrc / h, Graphics.LEFT|Graphics.TOP);
            }
        return Image.createImage(dst);
    }

    /**
     * Scratch values overwritten by every lineHitsCircle call; after a call they hold its vectors,
     * coefficients and roots.
     */
    public static Vector2 tmpVecA = new Vector2(), tmpVecB = new Vector2();
    public static float a, b, c, discriminant, root1, root2;

    /**
     * Fills pieces 0 to 18 in a fixed pattern around (x, y) with step = side and half = side/2;
     * side 20 puts piece 1 at (x-10, y-10) and piece 2 at (x-20, y-20). Piece 0 takes queenImage
     * and 1, nine pieces take whiteImage and 3, and nine take blackImage and 2; the last argument
     * is the index. The array needs exactly 19 slots, as the pair loop dereferences every entry.
     */
    public static void
        createSegments(PhysicsSprite[] pieces, int x, int y, int side, float minX, float minY, float maxX, float maxY, CaromCanvas canvas) throws IOException {
        int step, half;
        pieces[0] = new PhysicsSprite(canvas.queenImage, side, side, x, y, side/2, 0f, 90f, 1, minX,minY,maxX,maxY, (byte)0);
        step = side + 0;
        half = step / 2;
        pieces[1] = new PhysicsSprite(canvas.whiteImage, side, side, x - half, y - half*1, side/2, 0f, 90f, 3, minX,minY,maxX,maxY, (byte)1);
        pieces[2] = new PhysicsSprite(canvas.blackImage, side, side, x - half - half, y - half - half, side/2, 0f, 90f, 2, minX,minY,maxX,maxY, (byte)2);
        pieces[3] = new PhysicsSprite(canvas.blackImage, side, side, x + half, y + half,    side/2, 0f, 90f, 2, minX,minY,maxX,maxY, (byte)3);
        pieces[4] = new PhysicsSprite(canvas.blackImage, side, side, x + half + half, y + half + half,   side/2, 0f, 90f, 2, minX,minY,maxX,maxY, (byte)4);
        pieces[5] = new PhysicsSprite(canvas.blackImage, side, side, x - step, y + step / 4,      side/2, 0f, 90f, 2, minX,minY,maxX,maxY, (byte)5);
        pieces[6] = new PhysicsSprite(canvas.whiteImage, side, side, x - step - half, y + step / 4 - half, side/2, 0f, 90f, 3, minX,minY,maxX,maxY, (byte)6);
        pieces[7] = new PhysicsSprite(canvas.blackImage, side, side, x - step - half - step / 4, y + step / 4, side/2, 0f, 90f, 2, minX,minY,maxX,maxY, (byte)7);
        pieces[8] = new PhysicsSprite(canvas.blackImage, side, side, x + step / 4, y - step,      side/2, 0f, 90f, 2, minX,minY,maxX,maxY, (byte)8);
        pieces[9] = new PhysicsSprite(canvas.whiteImage, side, side, x + step / 4 - half, y - step - half, side/2, 0f, 90f, 3, minX,minY,maxX,maxY, (byte)9);
        pieces[10]= new PhysicsSprite(canvas.blackImage, side, side, x + step / 4 - half + step, y - step - half - step / 4, side/2, 0f, 90f, 2, minX,minY,maxX,maxY, (byte)10);
        pieces[11]= new PhysicsSprite(canvas.whiteImage, side, side, x - step / 4, y + step ,      side/2, 0f, 90f, 3, minX,minY,maxX,maxY, (byte)11);
        pieces[12]= new PhysicsSprite(canvas.whiteImage, side, side, x - step / 4 - half, y + step + half ,     side/2, 0f, 90f, 3, minX,minY,maxX,maxY, (byte)12);
        pieces[13]= new PhysicsSprite(canvas.blackImage, side, side, x - half, y + step + half + half, side/2, 0f, 90f, 2, minX,minY,maxX,maxY, (byte)13);
        pieces[14]= new PhysicsSprite(canvas.whiteImage, side, side, x, y + step + half + half - step / 4,   side/2, 0f, 90f, 3, minX,minY,maxX,maxY, (byte)14);
        pieces[15]= new PhysicsSprite(canvas.whiteImage, side, side, x + step, y - step / 4,    side/2, 0f, 90f, 3, minX,minY,maxX,maxY, (byte)15);
        pieces[16]= new PhysicsSprite(canvas.whiteImage, side, side, x + step + step * 3 / 4, y - step / 4 + half, side/2, 0f, 90f, 3, minX,minY,maxX,maxY, (byte)16);
        pieces[17]= new PhysicsSprite(canvas.blackImage, side, side, x + step + step * 3 / 4 - step / 4, y - step / 4 + half - step * 3 / 4, side/2, 0f, 90f, 2, minX,minY,maxX,maxY, (byte)17);
        pieces[18]= new PhysicsSprite(canvas.whiteImage, side, side, x + step + step * 3 / 4 - step / 4 - step / 4, y - step / 4 + half - step * 3 / 4 - step * 3 / 4, side/2, 0f, 90f, 3, minX,minY,maxX,maxY, (byte)18);
        // A single pass over each pair in index order; pairs are not rechecked after collideWith
        // runs.
        for (int i = 0; i < pieces.length; i++)
            for (int j = i + 1; j < pieces.length; j++) {
                if (pieces[i].collidesWith(pieces[j], true))
                    pieces[i].collideWith(pieces[j]);
            }
    }


    /**
     * Pieces are trimmed, and keepDelimiter leaves each delimiter on the end of its piece. Empty
     * fields are kept, so "a,,b" with "," gives "a", "", "b", or "a,", ",", "b" when keeping. A
     * blank tail is dropped, and with no delimiter the untrimmed source is the only element.
     */
    public static Vector
        splitByDelimiter(String source, String delim, boolean keepDelimiter) {
        Vector array = new Vector();
        int idx_before = 0;
        int idx_after  = 0;
        try {
            while (source.indexOf(delim, idx_before) != -1) {
                idx_after = source.indexOf(delim, idx_before);
                array.addElement(source.substring(
                                    idx_before,
                                    idx_after+delim.length()-((keepDelimiter) ? 0 : delim.length()))
                                .trim());
                idx_before = idx_after + delim.length();
            }
        } catch (Exception ex) {
        }
        // the text after the last delimiter is a field too
        if (array.size() > 0 && source.substring(idx_before).trim().length() > 0)
            array.addElement(source.substring(idx_before).trim());
        // if nothing was added, the whole
        // source becomes the only element
        if (array.size() == 0) array.addElement(source);
        return array;
    }

    public static int
    readInt(byte[] buf) {
        return readIntAt(buf, 0);
    }
    /**
     * Big-endian: bytes 00 00 01 02 give 258, and a first byte of 0x80 or more gives a negative
     * int; buf needs at least offset + 4 bytes.
     */
    private static int
    readIntAt(byte[] buf, int offset) {
        int v = 0;
        for (int i = 0; i < 4; i++)
            v += (buf[i + offset] & 0xff) << (3 - i) * 8;
        return v;
    }


    /**
     * Substitutes start + t*(end - start) into the circle equation, giving a t^2 + b t + c = 0,
     * and reports a hit when a root lies in [0, 1], where the segment meets the boundary. Start
     * (0,0), end (10,0), center (5,3) and radius 4 give a 100, b -100, c 18 and roots near 0.76
     * and 0.24, so true. A segment wholly inside the circle has roots outside [0, 1] and gives
     * false, as does a zero-length one, whose roots are NaN.
     */
    public static boolean lineHitsCircle(Pose line, Vector2 center, float radius) {
        line.end.subtractInto(line.start, tmpVecA);
        line.start.subtractInto(center, tmpVecB);
        a = tmpVecA.dot(tmpVecA);
        b = 2f * tmpVecB.dot(tmpVecA);
        c = tmpVecB.dot(tmpVecB) - (radius * radius);
        discriminant = b * b - 4f * a * c;
        if (discriminant < 0) return false;
        discriminant = (float)Math.sqrt(discriminant);
        root1 = (-b + discriminant) / (2f * a);
        root2 = (-b - discriminant) / (2f * a);
        if ((root1 >= 0 && root1 <= 1f) || (root2 >= 0 && root2 <= 1f))
            return true;
        return false;
    }

    /**
     * Puts result on the pocket-to-piece line, past the piece on the side away from the pocket, at
     * striker.size - 2 + piece.size from the piece's reference pixel. Piece (100,100), pocket
     * (130,140) and sizes 20 and 16 give unit (0.6, 0.8), distance 34 and result (79, 72) after
     * truncation. With the piece on the pocket's reference pixel len is 0 and the NaN coordinates
     * cast to (0, 0).
     */
    public static void placeBeside(PhysicsSprite piece, CornerSprite pocket, AimPointer striker, Vector2 result) {
        int slopeX = pocket.getRefPixelX() - piece.getRefPixelX();
        int slopeY = pocket.getRefPixelY() - piece.getRefPixelY();
        float len = (float)Math.sqrt(slopeX * slopeX + slopeY * slopeY);
        float dist = striker.size - 2 + piece.size;
        int destX = (int)(piece.getRefPixelX() - dist * (slopeX / len));
        int destY = (int)(piece.getRefPixelY() - dist * (slopeY / len));
        result.set(destX, destY);
    }

    public static int sign(float x) {return x > 0 ? 1 : x < 0 ? -1 : 0;}

    // arccos of a value in [-1, 1]: Newton's method
    // solves sin(result) = value, then returns PI/2 - result
    public static double inverseCos(double value) {
        double result = value;
        // Starts from value itself; for 0 the first step is zero, the residual is 0 and PI/2 is
        // returned.
        do
            result -= (Math.sin(result) - value) / Math.cos(result);
        while (Math.abs(Math.sin(result) - value) > 1e-7);
        return -1.0 * (result - Math.PI / 2.0d);
    }

    // * Internal helper method to break a
    // single string up into pieces demarcated
    // by a given substring delimiter token; if
    // the delimiter substring does not appear
    // anywhere in the string, then the whole
    // string will just be put into the vector
    private static Vector
    splitTokens(String str, String delim) {
        Vector result = new Vector();
        String data;
        // Only the input is trimmed, not the pieces; "a  b" with " " gives "a" and "b", the blank
        // piece between the two spaces being skipped, and a blank str gives an empty Vector.
        int last_occur = (data = str.trim()).indexOf(delim);
        while (last_occur != -1) {
            // skip empty pieces between repeated delimiters
            if (data.substring(0, last_occur).trim().length() > 0)
                result.addElement(data.substring(0, last_occur));
            data = data.substring(
                        (     last_occur) + delim.length(),
                        (  data.length())
                   );
            last_occur = data.indexOf(delim);
        }
        if (last_occur == -1 && data.trim().length() > 0) result.addElement(data);
        return result;
    }

    private static String[]
    vectorToStrings(Vector source) {
        String[] result = new String[source.size()];
        for (int i = 0; i < source.size(); i++)
                result[i] = source.elementAt(i).toString();
        return result;
    }

    /**
     * Greedy wrap: each word regains its trailing space and is measured with it, and a word that
     * would pass max_len_pixels starts a new line unless the line is still empty, so an overwide
     * word sits alone. The token backslash-n flushes the current line, even an empty one, giving a
     * blank line. With 30 px words and a 50 px limit, "ab cd" gives "ab " and "cd "; lines keep
     * their trailing space.
     */
    public static String[]
    wrapTextMetrics(String text, BitmapFont renderer, int max_len_pixels) {
        String[] words = vectorToStrings(
                            splitTokens(text, " ")
                         );
        Vector new_lines = new Vector();
        String newline   = "";
        int str_px_count = 0;
        for (int i = 0; i < words.length; i++) {
            words[i] += ' '; // set the delim back temporarily
            if (words[i].equals("\\n "))
                 { words[i] = "";   new_lines.addElement(newline);
                                    newline = "";
                                    str_px_count = 0;
             }  if (str_px_count + renderer.measureWidth(words[i]) > max_len_pixels &&
                    newline.length() > 0) {
                        new_lines.addElement(newline);
                        newline = "";
                        str_px_count = 0;
             }  newline += (words[i]);
                str_px_count += renderer.measureWidth(words[i]);
        }
        if (!newline.equals("")) new_lines.addElement(newline);
        return vectorToStrings(new_lines);
    }
    /**
     * Same wrapping as wrapTextMetrics, measured with Font.stringWidth.
     */
    public static String[]
    wrapTextFont(String text, Font font, int max_len_pixels) {
        String[] words = vectorToStrings(
                            splitTokens(text, " ")
                         );
        Vector new_lines = new Vector();
        String newline   = "";
        int str_px_count = 0;
        for (int i = 0; i < words.length; i++) {
            words[i] += ' '; // set the delim back temporarily
            if (words[i].equals("\\n "))
                 { words[i] = "";   new_lines.addElement(newline);
                                    newline = "";
                                    str_px_count = 0;
             }  if (str_px_count + font.stringWidth(words[i]) > max_len_pixels &&
                    newline.length() > 0) {
                        new_lines.addElement(newline);
                        newline = "";
                        str_px_count = 0;
             }  newline += (words[i]);
                str_px_count += font.stringWidth(words[i]);
        }
        if (!newline.equals("")) new_lines.addElement(newline);
        return vectorToStrings(new_lines);
    }



}
