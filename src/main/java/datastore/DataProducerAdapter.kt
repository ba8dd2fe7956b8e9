package datastore

import datacore.DataProducer
import datacore.ProduceScope

/**
 * Wraps a plain function as a DataProducer, calling it anew on each produce.
 */
internal class DataProducerAdapter<T>(private val produceNewData: (ProduceScope) -> T) : DataProducer<T> {
    override suspend fun produce(scope: ProduceScope): T = produceNewData.invoke(scope)
}
