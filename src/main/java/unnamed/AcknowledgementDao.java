package unnamed;

import java.util.List;

/**
 * Room DAO of the acknowledgements table (implemented by AcknowledgementDao2).
 */
public interface AcknowledgementDao {
    Acknowledgement getById(long id);

    void delete(Acknowledgement acknowledgement);

    long insert(Acknowledgement acknowledgement);

    List getAll();
}
