/*
 * Holds one routing instruction in coded form: integer codes for the instruction, the direction
 * and the preposition construction, two address strings, a comment, and optionally a body text
 * with a parsed flag. makeText passes the whole object to the codec from
 * HtmlInstructionsCodecFactory, which turns it into text for a given language. toString uses
 * HtmlInstructionsCodecHelper to show each code next to its name. equals and hashCode cover the
 * same eight fields, so two unchanged instances built from the same values behave alike in sets
 * and as map keys.
 */
package com.cyrotia.mtg.model.mobile;

import com.cyrotia.mtg.codec.HtmlInstructionsCodecFactory;
import com.cyrotia.mtg.codec.HtmlInstructionsCodecHelper;
import com.cyrotia.mtg.codec.LanguageCode;

public class HtmlInstructions
{
    private String comment;

    private String address1;

    private String address2;

    private String body;

    private int instructionCode;

    private int directionCode;

    private int prepositionConstructionCode;

    /**
     * Starts false and changes only through setParsed or the eight-argument constructor. It takes
     * part in equals and hashCode, so two instructions that differ only here are not equal.
     */
    private boolean parsed = false;


    public HtmlInstructions()
    {
    }


    public HtmlInstructions(int instructionCode, int directionCode, int prepositionConstructionCode, String address1,
                            String address2, String comment)
    {
        // Assigns everything through the setters. With this constructor, body stays null and
        // parsed stays false.
        setAddress1(address1);
        setAddress2(address2);
        setInstructionCode(instructionCode);
        setDirectionCode(directionCode);
        setPrepositionConstructionCode(prepositionConstructionCode);
        setComment(comment);
    }


    public HtmlInstructions(int instructionCode, int directionCode, int prepositionConstructionCode, String address1,
                            String address2, String comment, String body, boolean parsed)
    {
        // Lets the six-argument constructor set the six shared fields, then adds body and parsed.
        this(instructionCode, directionCode, prepositionConstructionCode, address1, address2, comment);
        setBody(body);
        setParsed(parsed);
    }


    @Override
    public boolean equals(Object obj)
    {
        // Rejects null and any object whose runtime class differs, so an instance of a subclass
        // never equals a plain HtmlInstructions, even when every field matches.
        if (obj == null)
        {
            return false;
        }
        if (getClass() != obj.getClass())
        {
            return false;
        }
        final HtmlInstructions other = (HtmlInstructions) obj;
        // The cheap int and boolean comparisons come first, then the four strings. Two null
        // strings count as equal.
        if (this.instructionCode != other.instructionCode)
        {
            return false;
        }
        if (this.directionCode != other.directionCode)
        {
            return false;
        }
        if (this.prepositionConstructionCode != other.prepositionConstructionCode)
        {
            return false;
        }
        if (this.parsed != other.parsed)
        {
            return false;
        }
        if ((this.body == null) ? (other.body != null) : !this.body.equals(other.body))
        {
            return false;
        }
        if ((this.address1 == null) ? (other.address1 != null) : !this.address1.equals(other.address1))
        {
            return false;
        }
        if ((this.address2 == null) ? (other.address2 != null) : !this.address2.equals(other.address2))
        {
            return false;
        }
        if ((this.comment == null) ? (other.comment != null) : !this.comment.equals(other.comment))
        {
            return false;
        }
        return true;
    }


    public String getAddress1()
    {
        return address1;
    }


    public String getAddress2()
    {
        return address2;
    }


    public String getBody()
    {
        return body;
    }


    public String getComment()
    {
        return comment;
    }


    public int getDirectionCode()
    {
        return directionCode;
    }


    public int getInstructionCode()
    {
        return instructionCode;
    }


    public int getPrepositionConstructionCode()
    {
        return prepositionConstructionCode;
    }


    @Override
    public int hashCode()
    {
        // Mixes the same eight fields that equals compares, starting from 7 and multiplying by 89
        // at each step, so equal objects get equal hashes. A null string contributes 0, parsed
        // contributes 1 or 0, and int overflow simply wraps.
        int hash = 7;
        hash = 89 * hash + (this.address1 != null ? this.address1.hashCode() : 0);
        hash = 89 * hash + (this.address2 != null ? this.address2.hashCode() : 0);
        hash = 89 * hash + (this.comment != null ? this.comment.hashCode() : 0);
        hash = 89 * hash + (this.body != null ? this.body.hashCode() : 0);
        hash = 89 * hash + this.instructionCode;
        hash = 89 * hash + this.directionCode;
        hash = 89 * hash + this.prepositionConstructionCode;
        hash = 89 * hash + (this.parsed ? 1 : 0);
        return hash;
    }


    public boolean isParsed()
    {
        return parsed;
    }


    public String makeText(LanguageCode pLanguageCode)
    {
        // Asks the factory for a codec and decodes this object on every call; no result is cached
        // here.
        return HtmlInstructionsCodecFactory.getHtmlInstructionsCodec().decode(pLanguageCode, this);
    }


    public void setAddress1(String address)
    {
        this.address1 = address;
    }


    public void setAddress2(String address2)
    {
        this.address2 = address2;
    }


    public void setBody(String body)
    {
        this.body = body;
    }


    public void setComment(String comment)
    {
        this.comment = comment;
    }


    public void setDirectionCode(int directionCode)
    {
        this.directionCode = directionCode;
    }


    public void setInstructionCode(int instructionCode)
    {
        this.instructionCode = instructionCode;
    }


    public void setParsed(boolean parsed)
    {
        this.parsed = parsed;
    }


    public void setPrepositionConstructionCode(int prepositionConstructionCode)
    {
        this.prepositionConstructionCode = prepositionConstructionCode;
    }


    @Override
    public String toString()
    {
        StringBuilder sb = new StringBuilder();
        sb.append("{");
        // Prints each code as the raw number, followed in parentheses by the name the helper maps
        // it to.
        sb.append("instructionCode=[").append(instructionCode).append(" (").append(HtmlInstructionsCodecHelper.icode2string(instructionCode)).append(")] ");
        sb.append("directionCode=[").append(directionCode).append(" (").append(HtmlInstructionsCodecHelper.dcode2string(directionCode)).append(")] ");
        sb.append("prepositionConstructionCode=[").append(prepositionConstructionCode).append(" (").append(HtmlInstructionsCodecHelper.vcode2string(prepositionConstructionCode)).append(")] ");
        sb.append("address1=[").append(address1).append("] ");
        sb.append("address2=[").append(address2).append("] ");
        sb.append("comment=[").append(comment).append("] ");
        sb.append("parsed=[").append(parsed).append("] ");
        sb.append("body=[");
        sb.append(body);
        sb.append("]");
        sb.append("}");
        return sb.toString();
    }
}
