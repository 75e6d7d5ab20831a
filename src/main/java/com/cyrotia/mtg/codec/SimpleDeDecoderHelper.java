package com.cyrotia.mtg.codec;

import com.cyrotia.mtg.model.mobile.HtmlInstructions;

/**
 *   Language dependent - Deutsch specific part of the instruction codec
 */
public class SimpleDeDecoderHelper implements IDecoderHelperForLanguage {
    private static final String TAG = "SimpleDeDecoderHelper";

    public static IDaHtmlCleaner cleaner = LoggerObtainer.getCleaner();
    public static IDaLogger logger = LoggerObtainer.getLogger();

    /**
     * Built with every instance of this helper.
     */
    public IDecoderHelperForLanguage compoundDeDecoderHelper = new DeDecoderHelper();
    public SimpleDeDecoderHelper() {
    }


    /**
     * Convert instruction into German text
     *
     * @param ins   hTML instruction in compact form
     * @return German text of the instruction
     */
    @Override
    public String decode(HtmlInstructions ins) {

        int mainCode = ins.getInstructionCode();
        try {
            int subCode = ins.getDirectionCode();
            String appendix = "";

            // Example: mainCode 2 with subCode 32 gives "Biegen Sie rechts".
            if ((mainCode == 1) && HtmlInstructionsCodecHelper.isSideOfTheWorld(subCode)) {   //  heading to a side of the world is spelled as code 5
                appendix += spellInstructionCode(5) + " ";
            } else {
                appendix += spellInstructionCode(mainCode) + " ";
            }
            if (subCode != 0) {
                appendix += spellDirectionCode(subCode);
            }

            String phrase = makeDirectionPhrase(ins.getPrepositionConstructionCode(), ins.getAddress1(), ins.getAddress2(), mainCode, true);
            appendix += phrase;

            // The trim removes the space left after the instruction word when there is no
            // direction word or phrase.
            return appendix.replaceAll("  +", " ").trim();  //  remove double white spaces eliminating empty and trailing spaces

        } catch (IllegalArgumentException e) {
            logger.e(TAG, e.getMessage(), e);
            e.printStackTrace();
        }
        return "";
    }

    /**
     * The simple German form has no direction phrase.
     *
     * @param value  preposition construction code
     * @param address1 first address
     * @param address2 second address
     * @param mainCode instruction code
     * @param withSpace true if prepend with " "
     * @return always an empty string
     */
    @Override
    public String makeDirectionPhrase(int value, String address1, String address2, int mainCode, boolean withSpace) {
        // Only logs. Addresses and the preposition code never reach the simple German text.
        logger.d(TAG, "\n --------");
        logger.d(TAG, "deMakeDirectionPhraseFor: value=" + value + " address1=[" + address1 + "] address2=[" + address2 + "] instructionCode=" + mainCode);

        return "";
    }


    /**
     * Convert codes into words
     *
     * @param directionCode  code, 1-6, 8, 12, 32, 48
     * @return German word for code, or empty string if not recognized
     */
    @Override
    public String spellDirectionCode(int directionCode) {

        // All compass codes collapse to the same word; only right and left are told apart.
        switch(directionCode) {
            case 32:         return "rechts";
            case 48:         return "links";
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 8:
            case 12:
                return "Weiter";
            default:
                logger.e(TAG, "spellDirectionCode: unexpected sub code: " + directionCode);
        }

        return "";
    }


    /**
     * Convert codes into German words
     *
     * @param instructionCode  - code, from 1 to 5
     * @return  phrase; throws IllegalArgumentException for an unknown code
     */
    @Override
    public String spellInstructionCode(int instructionCode) {
        StringBuilder sb;

        // The random value only matters for code 1: "Gehen" or "Folgen", 50% each.
        int randomFactor = ((int) (Math.random() * 4000));
        switch (instructionCode) {
            case 1:
                sb = new StringBuilder(randomFactor < 2000?"Gehen":"Folgen"); sb.append(" Sie nach");
                break;
            case 2:
            case 3:
                sb = new StringBuilder("Biegen Sie");
                break;
            case 4:
                sb = new StringBuilder("Biegen Sie leicht");
                break;

            case 5:
                sb = new StringBuilder("Gehen Sie Weiter");
                break;

            default:
                String msg = "spellInstructionCode: unexpected main code: " + instructionCode;
                logger.e(TAG, msg);
                throw new IllegalArgumentException(msg);
        }

        return sb.toString();
    }

}
