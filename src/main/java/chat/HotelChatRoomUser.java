/*
 * Extends ChatRoomUser with its own hotelId field, which the overridden getter and setter read and
 * write.
 */
package chat;

import com.cyrotia.model.chat.ChatRoomUser;

public class HotelChatRoomUser extends ChatRoomUser {

    public String hotelId;

    @Override
    public String getHotelId() {
        return hotelId;
    }

    @Override
    public void setHotelId(String hotelId) {
        this.hotelId = hotelId;
    }
}
