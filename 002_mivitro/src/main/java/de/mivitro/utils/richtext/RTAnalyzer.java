/*
 * Reports the structure of Lotus Notes documents and rich text items on standard output.
 * analyzeDoc walks a document's items and hands each rich text item to analyzeRTItem.
 * analyzeRTItem counts the elements of each type with one navigator and prints the totals.
 * printParagraphs dumps each paragraph's text and then its characters one per line. setMargin
 * works on its own: it appends a paragraph style with a wider left margin. No state is kept
 * between calls, and every method prints and swallows Notes errors.
 */
package de.mivitro.utils.richtext;

import java.util.Iterator;

import lotus.domino.Document;
import lotus.domino.Item;
import lotus.domino.NotesException;
import lotus.domino.NotesFactory;
import lotus.domino.RichTextItem;
import lotus.domino.RichTextNavigator;
import lotus.domino.RichTextParagraphStyle;
import lotus.domino.RichTextRange;
import lotus.domino.Session;

/**
 * Holds only static methods, and each one works only on the item or document passed in.
 */
public class RTAnalyzer {

   /**
    * Each type is counted by finding its first element and then calling findNextElement with no
    * arguments, which keeps searching for that same type. Finding a first element sets the count
    * to 1, and finding none leaves it at 0.
    */
   public static void analyzeRTItem(RichTextItem rtItem) {
      int cntRTELEM_TYPE_DOCLINK = 0;
      int cntRTELEM_TYPE_FILEATTACHMENT = 0;
      int cntRTELEM_TYPE_OLE = 0;
      int cntRTELEM_TYPE_SECTION = 0;
      int cntRTELEM_TYPE_TABLE = 0;
      int cntRTELEM_TYPE_TABLECELL = 0;
      int cntRTELEM_TYPE_TEXTPARAGRAPH = 0;
      int cntRTELEM_TYPE_TEXTRUN = 0;
      int cntRTELEM_TYPE_TEXTPOSITION = 0;
      int cntRTELEM_TYPE_TEXTSTRING = 0;

      try {
         System.out.println(rtItem.getFormattedText(false, 0, 0));
         // One navigator serves every count, because each findFirstElement or findFirstString
         // starts again from the top of the item.
         RichTextNavigator rtNav = rtItem.createNavigator();

         if (rtNav.findFirstElement(RichTextNavigator.RTELEM_TYPE_DOCLINK)) {
            cntRTELEM_TYPE_DOCLINK = 1;
            while (rtNav.findNextElement()) {
               ++cntRTELEM_TYPE_DOCLINK;
            }
         }

         if (rtNav.findFirstElement(RichTextNavigator.RTELEM_TYPE_FILEATTACHMENT)) {
            cntRTELEM_TYPE_FILEATTACHMENT = 1;
            while (rtNav.findNextElement()) {
               ++cntRTELEM_TYPE_FILEATTACHMENT;
            }
         }

         if (rtNav.findFirstElement(RichTextNavigator.RTELEM_TYPE_OLE)) {
            cntRTELEM_TYPE_OLE = 1;
            while (rtNav.findNextElement()) {
               ++cntRTELEM_TYPE_OLE;
            }
         }

         if (rtNav.findFirstElement(RichTextNavigator.RTELEM_TYPE_SECTION)) {
            cntRTELEM_TYPE_SECTION = 1;
            while (rtNav.findNextElement()) {
               ++cntRTELEM_TYPE_SECTION;
            }
         }

         if (rtNav.findFirstElement(RichTextNavigator.RTELEM_TYPE_TABLE)) {
            cntRTELEM_TYPE_TABLE = 1;

            while (rtNav.findNextElement()) {
               ++cntRTELEM_TYPE_TABLE;
            }
         }

         if (rtNav.findFirstElement(RichTextNavigator.RTELEM_TYPE_TABLECELL)) {
            cntRTELEM_TYPE_TABLECELL = 1;

            while (rtNav.findNextElement()) {
               ++cntRTELEM_TYPE_TABLECELL;
            }
         }

         if (rtNav.findFirstElement(RichTextNavigator.RTELEM_TYPE_TEXTPARAGRAPH)) {
            cntRTELEM_TYPE_TEXTPARAGRAPH = 1;

            while (rtNav.findNextElement()) {
               ++cntRTELEM_TYPE_TEXTPARAGRAPH;
            }
         }

         if (rtNav.findFirstElement(RichTextNavigator.RTELEM_TYPE_TEXTRUN)) {
            cntRTELEM_TYPE_TEXTRUN = 1;

            while (rtNav.findNextElement()) {
               ++cntRTELEM_TYPE_TEXTRUN;
            }
         }

         // line breaks are counted as text strings; a CR LF is found again by the CR and the LF
         // search below, so it is taken off once here to count as one line break
         if (rtNav.findFirstString(Character.toString('\r') + Character.toString('\n'))) {
            // Example: text with two CR LF pairs gives -2 here, then +2 from the CR loop and +2
            // from the LF loop, for a total of 2.
            do {
               --cntRTELEM_TYPE_TEXTSTRING;
            } while (rtNav.findNextString(Character.toString('\r') + Character.toString('\n')));
         }

         if (rtNav.findFirstString(Character.toString('\r'))) {
            do {
               ++cntRTELEM_TYPE_TEXTSTRING;
            } while (rtNav.findNextString(Character.toString('\r')));
         }

         if (rtNav.findFirstString(Character.toString('\n'))) {
            do {
               ++cntRTELEM_TYPE_TEXTSTRING;
            } while (rtNav.findNextString(Character.toString('\n')));
         }

         System.out.println("RTELEM_TYPE_DOCLINK: " + cntRTELEM_TYPE_DOCLINK);
         System.out.println("RTELEM_TYPE_FILEATTACHMENT: " + cntRTELEM_TYPE_FILEATTACHMENT);
         System.out.println("RTELEM_TYPE_OLE: " + cntRTELEM_TYPE_OLE);
         System.out.println("RTELEM_TYPE_SECTION: " + cntRTELEM_TYPE_SECTION);
         System.out.println("RTELEM_TYPE_TABLE: " + cntRTELEM_TYPE_TABLE);
         System.out.println("RTELEM_TYPE_TABLECELL: " + cntRTELEM_TYPE_TABLECELL);
         System.out.println("RTELEM_TYPE_TEXTPARAGRAPH: " + cntRTELEM_TYPE_TEXTPARAGRAPH);
         System.out.println("RTELEM_TYPE_TEXTRUN: " + cntRTELEM_TYPE_TEXTRUN);
         System.out.println("RTELEM_TYPE_TEXTPOSITION: " + cntRTELEM_TYPE_TEXTPOSITION);
         System.out.println("RTELEM_TYPE_TEXTSTRING: " + cntRTELEM_TYPE_TEXTSTRING);
      } catch (NotesException e) {
         // The prints sit inside the try, so if any Notes call fails, none of the counts are
         // printed.
         e.printStackTrace();
      }

   }

   /**
    * Prints type and name of every item and analyzes the rich text ones.
    */
   public static void analyzeDoc(Document doc) {
      try {
         Iterator itemIter = doc.getItems().iterator();

         while (itemIter.hasNext()) {
            Item itm = (Item) itemIter.next();
            // The type is printed as its numeric Notes constant, followed by the item name.
            System.out.println(itm.getType() + " " + itm.getName());
            // The cast to RichTextItem is only done for rich text items.
            if (itm.getType() == Item.RICHTEXT) {
               analyzeRTItem((RichTextItem) itm);
            }
         }
      } catch (NotesException e) {
         // A failure on one item ends the walk, so the remaining items are neither printed nor
         // analyzed.
         e.printStackTrace();
      }

   }

   public static void printParagraphs(RichTextItem rtItem) {
      try {
         RichTextNavigator rtNav = rtItem.createNavigator();
         if (rtNav.findFirstElement(RichTextNavigator.RTELEM_TYPE_TEXTPARAGRAPH)) {
            do {
               System.out.println("Analyzing Paragraph");
               // A fresh range is made for each paragraph and its start is set to the navigator's
               // current element, so getTextParagraph returns the paragraph the navigator has just
               // found.
               RichTextRange rtRange = rtItem.createRange();
               rtRange.setBegin(rtNav);
               System.out.println(rtRange.getTextParagraph());
               String para = rtRange.getTextParagraph();

               // Printing one character per line puts each character, control characters included,
               // on its own output line.
               for(int i = 0; i < para.length(); ++i) {
                  System.out.println(para.charAt(i));
               }
            } while(rtNav.findNextElement());
         }
      } catch (NotesException e) {
         e.printStackTrace();
      }

   }

   public static void setMargin(RichTextItem rtItem) {
      try {
         // A new session is opened on every call; it and the style are recycled once appended.
         Session sess = NotesFactory.createSession();
         RichTextParagraphStyle rtpStyle = sess.createRichTextParagraphStyle();
         // The margin is in twips, so 1440 is one inch. appendParagraphStyle applies it to text
         // appended to the item after this call.
         rtpStyle.setLeftMargin(1440);
         rtItem.appendParagraphStyle(rtpStyle);
         rtpStyle.recycle();
         sess.recycle();
      } catch (NotesException e) {
         e.printStackTrace();
      }

   }
}
